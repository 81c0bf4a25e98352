/*
 * IOException whose message puts the status code before the text, so code 404 gives a message
 * starting "[http code: 404]".
 */
package it.evrinex.rainews.remoteconfig.exeptions

import java.io.IOException

class HttpException(code: Int, message: String) : IOException("[http code: $code] $message")
