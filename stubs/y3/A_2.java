// Stand-in for mobile_scanner's no-camera exception (MOBILE_SCANNER_NO_CAMERA_ERROR); nothing here throws it.
package y3;

public class A_2 extends Exception {
}
