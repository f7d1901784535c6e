/*
 * Checked exception carrying only a message, with no extra fields or behaviour.
 */
package au.org.braverel.exceptions;

public class UnhandledListenerException extends  Exception {
    public UnhandledListenerException(String message)
    {
        super(message);
    }
}
