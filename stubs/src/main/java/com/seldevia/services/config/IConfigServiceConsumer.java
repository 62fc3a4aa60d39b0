/*
 * Stand-in for the host application's configuration service: a qualifier that is handed the service.
 */
package com.seldevia.services.config;

public interface IConfigServiceConsumer
{
    void setConfigService(IConfigService configService);
}
