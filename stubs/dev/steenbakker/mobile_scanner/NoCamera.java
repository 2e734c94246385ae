// Stand-in for mobile_scanner's no-camera exception (MOBILE_SCANNER_NO_CAMERA_ERROR); nothing here throws it.
package dev.steenbakker.mobile_scanner;

public class NoCamera extends Exception {
}
