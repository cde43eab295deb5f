/*
 * An empty final class with no fields or methods.
 */
package eu.lanmetix.missionplanner;

public final class MainApplication_ComponentTreeDeps {
}
