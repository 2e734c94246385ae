// Stand-in for mobile_scanner's camera error (MOBILE_SCANNER_CAMERA_ERROR); nothing here throws it.
package y3;

public class e_2 extends Exception {
}
