// Stand-in for mobile_scanner's already-started exception (MOBILE_SCANNER_ALREADY_STARTED_ERROR); nothing here throws it.
package y3;

public class b_2 extends Exception {
}
