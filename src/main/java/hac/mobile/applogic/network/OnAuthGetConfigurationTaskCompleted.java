/*
 * Single-method listener through which a finished task hands its ConfigurationVM to the caller.
 */
package hac.mobile.applogic.network;

import hac.mobile.applogic.model.ConfigurationVM;

/**
 * Callback of the task that reports the downloaded configuration, or null.
 */
public interface OnAuthGetConfigurationTaskCompleted
{
	public void onAuthGetConfigurationTaskCompleted(ConfigurationVM configuration);
}
