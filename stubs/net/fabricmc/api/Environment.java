// Stand-in for Fabric Loader's Environment annotation, not the real class: marks code for one side.
package net.fabricmc.api;

public @interface Environment {
    EnvType value();
}
