/*
 * Message-carrying Throwable subtype, declared as thrown by PrintModule.generateAndPrintDocument.
 */
package eu.lanmetix.missionplanner.modules.printing.exceptions

class NotEnoughSpaceInPdfException(message: String) : Throwable(message)
