package au.org.braverel;

/**
 * The set of constants for the entire project.
 */
public final class ProjectConstants {
	/**
	 * Whether or not the application is in debug mode.
	 */
	public final static Boolean
	IS_DEBUG = false;
}
