package com.sk89q.worldedit.math.transform;

import com.sk89q.worldedit.math.Vector3;

/**
 * Stand-in for WorldEdit's Transform: the identity, the only transform the stand-in commands make
 * (they have no //rotate or //flip).
 */
public class Transform {

    public Vector3 apply(Vector3 vector) {
        return vector;
    }
}
