// Stand-in for mobile_scanner's camera error (MOBILE_SCANNER_CAMERA_ERROR); nothing here throws it.
package dev.steenbakker.mobile_scanner;

public class CameraError extends Exception {
}
