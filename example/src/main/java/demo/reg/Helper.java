/*
 * Gives demo.reg a class whose static doRegisterClass hook does nothing.
 */
package demo.reg;

public class Helper {
    public static void doRegisterClass() {
    }
}
