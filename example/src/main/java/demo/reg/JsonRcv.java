/*
 * Pairs an empty static doRegisterClass hook with an empty ObjectMapper-taking method.
 */
package demo.reg;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonRcv {
    public static void doRegisterClass() {
    }

    public void use(ObjectMapper mapper) {
    }
}
