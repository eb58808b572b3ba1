// Stand-in for Fabric Loader's EnvType, not the real class: the side a mod's code is meant for.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
