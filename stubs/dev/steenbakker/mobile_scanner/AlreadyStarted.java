// Stand-in for mobile_scanner's already-started exception (MOBILE_SCANNER_ALREADY_STARTED_ERROR); nothing here throws it.
package dev.steenbakker.mobile_scanner;

public class AlreadyStarted extends Exception {
}
