package net.minecraftforge.event;

/**
 * Stand-in for Forge 1.16.5's TickEvent: posted at the START and the END of a tick.
 */
public class TickEvent {

    public enum Phase {
        START, END
    }

    public final Phase phase;

    protected TickEvent(Phase phase) {
        this.phase = phase;
    }

    public static class ServerTickEvent extends TickEvent {

        public ServerTickEvent(Phase phase) {
            super(phase);
        }
    }
}
