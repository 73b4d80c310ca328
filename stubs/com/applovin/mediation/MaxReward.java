// Stand-in for AppLovin MAX's reward, handed to the rewarded ad listener.
package com.applovin.mediation;

public class MaxReward {
}
