// Stand-in for the configuration the AppLovin SDK reports on initialisation.
package com.applovin.sdk;

/**
 * Carries nothing here; the real configuration reports values such as the country code.
 */
public class AppLovinSdkConfiguration {
}
