/*
 * Callback that receives a signed-in user's minderID, access token and names.
 */
package au.org.braverel.tools;

public interface AuthenticationListener {
    public void OnAuthentication(String minderID, String accessToken, String firstName, String lastName);
}
