package net.minecraft.util.text;

/**
 * Stand-in for Minecraft 1.16.5's StringTextComponent: a plain chat text.
 */
public class StringTextComponent {

    private final String text;

    public StringTextComponent(String text) {
        this.text = text;
    }

    /** getText */
    public String func_150265_g() {
        return text;
    }
}
