/*
 * Stand-in for the platform's web-services runtime: marks a business-object service that is published as a web
 * service, with its service name and target namespace.
 */
package com.emc.documentum.fs.rt.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DfsBofService
{
    String serviceName();

    String targetNamespace();
}
