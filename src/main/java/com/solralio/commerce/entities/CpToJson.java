package com.solralio.commerce.entities;

import org.json.JSONObject;

/**
 * An entity that is written to and read from the JSON messages of the payment device.
 */
public abstract class CpToJson {

    /**
     * Counterpart of buildFromCpJson. A subclass should write the fields that method reads.
     */
    public abstract JSONObject buildToCpJson();

    /**
     * Fills targetCpEntity, or this entity when it is null, from the JSON and returns it.
     */
    protected abstract <CPEntityType extends CpToJson> CPEntityType buildFromCpJson(JSONObject cpJson,
                                                                                    CPEntityType targetCpEntity);
}
