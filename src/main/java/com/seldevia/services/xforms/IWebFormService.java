package com.seldevia.services.xforms;

import com.seldevia.fc.client.IDfService;

/**
  * This interface is target to provide form related functionality.
  */
public interface IWebFormService extends IDfService {

}
