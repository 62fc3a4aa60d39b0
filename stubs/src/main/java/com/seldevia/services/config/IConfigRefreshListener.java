/*
 * Stand-in for the host application's configuration service: told after the configuration is read anew.
 */
package com.seldevia.services.config;

public interface IConfigRefreshListener
{
    void onPostRefresh();
}
