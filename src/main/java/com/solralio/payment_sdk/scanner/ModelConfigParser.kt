/*
 * Reads the raw model_config JSON resource at construction and fills a map keyed by model name.
 * Each entry under the top-level "models" object is decoded into a ModelConfig by Gson. The
 * modelConfig getter then chooses the entry for the running device.
 */
package com.solralio.payment_sdk.scanner

import android.content.Context
import android.os.Build
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.solralio.payment_sdk.R
import java.io.IOException
import java.io.InputStream

class ModelConfigParser constructor(val context: Context){
    private val modelConfigMap: MutableMap<String, ModelConfig> = mutableMapOf()
    init {
        load()
    }

    val modelConfig: ModelConfig?
        get(){
            // An exact Build.MODEL match wins; otherwise the "Solralio vfiGlobal" entry, and null
            // if neither exists.
            return modelConfigMap[Build.MODEL] ?: modelConfigMap["Solralio vfiGlobal"];
        }
    companion object{
        private val MODELS = "models"
    }

    private fun load(){
        var parser =  JsonParser()
        val inputStream = context.getResources().openRawResource(R.raw.model_config);
        val root = parser.parse(inputStreamToString(inputStream))
        // Parsing fails with an exception if "models" is absent or is not a JSON object.
        val modelsJsonObject = root.asJsonObject.get(MODELS).asJsonObject
        val gson = Gson()
        modelsJsonObject.entrySet().forEach {
            val key = it.key
            val modelConfig = gson.fromJson(it.value,ModelConfig::class.java)
            // Each model name maps to one entry, so any later entry for a name replaces the
            // earlier one.
            modelConfigMap[key] = modelConfig
        }
    }

    private fun inputStreamToString(inputStream: InputStream): String?{

        try {
            // The buffer is sized from available() and filled by one read. The bytes are decoded
            // with the default charset.
            val bytes = ByteArray(inputStream.available())
            inputStream.read(bytes, 0, bytes.size)
            return String(bytes)
        } catch (e: IOException) {
            // On a read failure this returns null to the parser.
            return null
        }
    }
}
