/*
 * Integer codes that tell the main environment apart from the beta environment.
 */
package eu.lanmetix.missionplanner.utils

object GlobalConstants {
    const val MAIN_ENVIRONMENT = 0
    const val BETA_ENVIRONMENT = 1
}
