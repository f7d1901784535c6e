/*
 * Implemented by models whose saveRecord replaces the stored row sharing their id.
 */
package au.org.braverel.model;

public interface SMRecord {
	public void saveRecord();
}
