/* Stand-in for the Litmus anti-cheat library: thrown when the app's package has been modified. */
package com.linecorp.mobilesec.litmus;

public class IntegrityCheckError extends Exception {
    public IntegrityCheckError(String message) {
        super(message);
    }
}
