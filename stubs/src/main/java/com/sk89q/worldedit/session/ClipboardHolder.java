package com.sk89q.worldedit.session;

import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.transform.Transform;

/**
 * Stand-in for WorldEdit's ClipboardHolder: a clipboard and its transform, the identity unless set.
 */
public class ClipboardHolder {

    private final Clipboard clipboard;
    private Transform transform = new Transform();

    public ClipboardHolder(Clipboard clipboard) {
        this.clipboard = clipboard;
    }

    public Clipboard getClipboard() {
        return clipboard;
    }

    public Transform getTransform() {
        return transform;
    }

    public void setTransform(Transform transform) {
        this.transform = transform;
    }
}
