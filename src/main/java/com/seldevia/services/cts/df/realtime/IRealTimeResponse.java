package com.seldevia.services.cts.df.realtime;

/**
 * Marker for a CTS real-time transformation response.
 */
public interface IRealTimeResponse
{
}
