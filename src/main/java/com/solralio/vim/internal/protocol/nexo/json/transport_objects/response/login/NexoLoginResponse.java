/*
 * Login reply: the common response result plus the terminal's system data in its Nexo form.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.login;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

public class NexoLoginResponse implements Serializable {
      public Response Response;
      public NexoPOISystemData POISystemData;
}
