/*
 * Retrofit interface that fetches a menu response from a full URL passed in at call time, since
 * @GET without a path is paired with @Url.
 */
package it.evrinex.rainews.remote.service

import app.modules.core.remote.model.menu.MenuResponse
import i.a.e0
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface RaiNewsService {

    @GET
    fun getMenuAsync(@Url url: String): e0<Response<MenuResponse>>

}
