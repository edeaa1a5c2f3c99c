package io.fabric.sdk.android;

/** Plain stand-in for a Fabric kit (crash reporting, discontinued and served by no registry). */
public abstract class Kit {
}
