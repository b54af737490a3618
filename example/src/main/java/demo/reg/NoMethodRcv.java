/*
 * Empty class in demo.reg that declares no doRegisterClass method.
 */
package demo.reg;

public class NoMethodRcv {
}
