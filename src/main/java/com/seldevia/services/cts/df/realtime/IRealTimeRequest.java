package com.seldevia.services.cts.df.realtime;

/**
 * Marker for a CTS real-time transformation request.
 */
public interface IRealTimeRequest
{
}
