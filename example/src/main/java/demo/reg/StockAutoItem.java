/*
 * Declares an empty static doRegisterClass hook; calling it changes nothing.
 */
package demo.reg;

public class StockAutoItem {
    public static void doRegisterClass() {
    }
}
