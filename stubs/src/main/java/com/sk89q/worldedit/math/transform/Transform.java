package com.sk89q.worldedit.math.transform;

import com.sk89q.worldedit.math.Vector3;

/**
 * Stand-in for WorldEdit's Transform: the identity, or turns about the y axis by quarter turns,
 * clockwise seen from above, as the stand-in //rotate makes them.
 */
public class Transform {

    private final int quarterTurns;

    public Transform() {
        this(0);
    }

    private Transform(int quarterTurns) {
        this.quarterTurns = Math.floorMod(quarterTurns, 4);
    }

    /** This transform, then a turn by degrees, a multiple of 90. */
    public Transform rotateY(int degrees) {
        return new Transform(quarterTurns + degrees / 90);
    }

    public Vector3 apply(Vector3 vector) {
        Vector3 v = vector;
        for (int i = 0; i < quarterTurns; i++) {
            v = Vector3.at(-v.getZ(), v.getY(), v.getX());
        }
        return v;
    }
}
