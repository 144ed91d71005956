/*
 * Declares a second Retrofit interface with the same generic list and map request shapes as
 * WindyApi, aimed at a different server and returning the same Response model. Its constants hold
 * the server base, the key header's name and value, and the name of the language query parameter,
 * ready to attach to each request. Every method blocks and returns the parsed Response.
 */
package co.torrafen.worldscope.app.api.lookr;

import co.torrafen.worldscope.app.api.lookr.model.Response;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Mirrors WindyApi's generic methods one for one; the named convenience calls such as getNearby
 * exist only in WindyApi.
 */
public interface LookrApi {

    /**
     * API constants.
     */
    public String SERVER = "https://webcams-travel-api-v2.p.mashape.com/";
    /**
     * Key value meant to be sent under the header named by MASHAPE_KEY_NAME.
     */
    public String MASHAPE_KEY = "YOUR_MASHAPE_KEY";
    public String MASHAPE_KEY_NAME = "X-Mashape-Key";
    /**
     * Same query parameter name that WindyAdapter's interceptor fills with the locale language.
     */
    public String LANG_KEY_NAME = "lang";
    /**
     * Same 250 km cap as WindyApi; no method in this interface applies it.
     */
    public int MAX_RADIUS_KM = 250;

    /**
     * modifier1 fills the single path segment, while show travels as a query parameter.
     */
    @GET("/list/{modifier1}")
    public Response getList(
            @Path("modifier1") String modifier1,
            @Query("show") String show);

    /**
     * Only the parameter order differs from getList, so both build the same URL.
     */
    @GET("/list/{modifier1}")
    public Response getList1(
            @Query("show") String show,
            @Path("modifier1") String modifier1);

    /**
     * getList2 through getList6 join their segments after /list in argument order.
     */
    @GET("/list/{modifier1}/{modifier2}")
    public Response getList2(
            @Query("show") String show,
            @Path("modifier1") String modifier1,
            @Path("modifier2") String modifier2);

    @GET("/list/{modifier1}/{modifier2}/{modifier3}")
    public Response getList3(
            @Query("show") String show,
            @Path("modifier1") String modifier1,
            @Path("modifier2") String modifier2,
            @Path("modifier3") String modifier3);

    @GET("/list/{modifier1}/{modifier2}/{modifier3}/{modifier4}")
    public Response getList4(
            @Query("show") String show,
            @Path("modifier1") String modifier1,
            @Path("modifier2") String modifier2,
            @Path("modifier3") String modifier3,
            @Path("modifier4") String modifier4);

    @GET("/list/{modifier1}/{modifier2}/{modifier3}/{modifier4}/{modifier5}")
    public Response getList5(
            @Query("show") String show,
            @Path("modifier1") String modifier1,
            @Path("modifier2") String modifier2,
            @Path("modifier3") String modifier3,
            @Path("modifier4") String modifier4,
            @Path("modifier5") String modifier5);

    @GET("/list/{modifier1}/{modifier2}/{modifier3}/{modifier4}/{modifier5}/{modifier6}")
    public Response getList6(
            @Query("show") String show,
            @Path("modifier1") String modifier1,
            @Path("modifier2") String modifier2,
            @Path("modifier3") String modifier3,
            @Path("modifier4") String modifier4,
            @Path("modifier5") String modifier5,
            @Path("modifier6") String modifier6);

    /**
     * No path segments, so the result depends only on show.
     */
    @GET("/list")
    public Response getList0(
            @Query("show") String show);


    /**
     * Map requests begin with map_modifier, followed by up to three segments in getMap1 to
     * getMap3.
     */
    @GET("/map/{map_modifier}")
    public Response getMap(
            @Query("show") String show,
            @Path("map_modifier") String map_modifier);

    @GET("/map/{map_modifier}/{modifier1}")
    public Response getMap1(
            @Query("show") String show,
            @Path("map_modifier") String map_modifier,
            @Path("modifier1") String modifier1);

    @GET("/map/{map_modifier}/{modifier1}/{modifier2}")
    public Response getMap2(
            @Query("show") String show,
            @Path("map_modifier") String map_modifier,
            @Path("modifier1") String modifier1,
            @Path("modifier2") String modifier2);

    @GET("/map/{map_modifier}/{modifier1}/{modifier2}/{modifier3}")
    public Response getMap3(
            @Query("show") String show,
            @Path("map_modifier") String map_modifier,
            @Path("modifier1") String modifier1,
            @Path("modifier2") String modifier2,
            @Path("modifier3") String modifier3);

    /**
     * The caller supplies each of the three segments whole, in type, order, limit order.
     */
    @GET("/list/{list_type}/{orderby}/{limit}")
    public Response getWebcamList(
            @Path("list_type") String list_type,
            @Path("orderby") String orderby,
            @Path("limit") String limit);

    /**
     * Same template as getWebcamList, so it sends an identical request for the same arguments.
     */
    @GET("/list/{list_type}/{orderby}/{limit}")
    public Response getNearbyList(
            @Path("list_type") String list_type,
            @Path("orderby") String orderby,
            @Path("limit") String limit);

}
