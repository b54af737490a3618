/*
 * Declares an empty static doRegisterClass hook; calling it changes nothing.
 */
package demo.reg;

public class OrderRcv {
    public static void doRegisterClass() {
    }
}
