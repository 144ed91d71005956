/*
 * Declares the webcam service's HTTP calls as a Retrofit interface, together with the shared
 * constants for the key header, path modifiers and status strings. Each method blocks on the
 * calling thread and returns the parsed Response. Path placeholders are filled from the @Path
 * arguments. The returned fields come either from a show argument or from a fixed show query
 * written into the URL. Calls made through WindyAdapter get the key header and lang parameter from
 * its interceptor, so no method here declares them. The getListN and getMapN methods take N
 * caller-built path segments, while each named method sends one fixed request shape.
 */
package co.torrafen.worldscope.app.api;

import co.torrafen.worldscope.app.api.lookr.model.Response;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface WindyApi {

    /**
     * API constants.
     */
    public String SERVER = "https://api.windy.com/api/webcams/v2";

    /** API key. */
    public String API_KEY = "YOUR_WINDY_API_KEY";

    /** Header key for authorization. */
    public String HEADER_API_KEY = "x-windy-key";

    /**
     * Radius cap in kilometres; no method in this interface applies it, so a caller building a
     * nearby segment has to keep within it.
     */
    public int MAX_RADIUS_KM = 250;

    /** Fields requested for each webcam. */
    public String SHOW = "webcams:basic,image,location,player,url,statistics,properties";

    /**
     * Path modifiers.
     */
    public String NEARBY = "NEARBY";
    public String LIMIT = "LIMIT";
    public String COUNTRY = "COUNTRY";
    public String WEBCAMLIST = "WEBCAMLIST";
    public String CONTINENT = "CONTINENT";

    /**
     * Possible status codes.
     */
    public String STATUS_OK = "OK";
    public String STATUS_INVALID_REQUEST = "INVALID_REQUEST";
    /**
     * Response defines the same strings for comparing with getStatus(), plus QUOTA_EXCEEDED, which
     * this list lacks.
     */
    public String STATUS_INTERNAL_ERROR = "INTERNAL_ERROR";

    /**
     * modifier1 becomes the whole single segment after /list, and show is sent as a query
     * parameter choosing which fields come back.
     */
    @GET("/list/{modifier1}")
    public Response getList(
            @Path("modifier1") String modifier1,
            @Query("show") String show);

    /**
     * Differs from getList only in parameter order; Retrofit binds by annotation rather than
     * position, so both produce the same URL.
     */
    @GET("/list/{modifier1}")
    public Response getList1(
            @Query("show") String show,
            @Path("modifier1") String modifier1);

    /**
     * Segments are joined in argument order after /list, so pick the getListN whose count matches
     * the number of segments the request needs.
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

    /**
     * Six segments is the longest list form here, because each Retrofit template has a fixed
     * segment count.
     */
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
     * Bare list with no path modifiers, so only the show query shapes the result.
     */
    @GET("/list")
    public Response getList0(
            @Query("show") String show);


    /**
     * Map requests put map_modifier first; getMap1 to getMap3 add one, two or three further
     * segments after it.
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
     * Returns webcams for a list of objects.
     *
     * @param WEBCAMLIST the list modifier.
     * @param LIMIT the limit modifier.
     * @return response container.
     */
    @GET("/list/{LIMIT}/{WEBCAMLIST}?show=webcams:basic,image,location,player,url,statistics,properties")
    public Response getMultiple(
            @Path(WindyApi.WEBCAMLIST) String WEBCAMLIST,
            @Path(WindyApi.LIMIT) String LIMIT);

    /**
     * Returns nearby webcams ordered by distance.
     *
     * @param NEARBY the nearby modifier.
     * @param LIMIT the limit modifier.
     * @return response container.
     */
    @GET("/list/{LIMIT}/{NEARBY}/orderby=distance?show=webcams:basic,image,location,player,url,statistics,properties")
    public Response getNearby(
            @Path(WindyApi.NEARBY) String NEARBY,
            @Path(WindyApi.LIMIT) String LIMIT);

    /**
     * Fixed segments such as property=editors leave only the limit segment variable. The show list
     * is written out literally and repeats SHOW's value, so editing SHOW leaves these URLs
     * unchanged.
     */
    @GET("/list/{LIMIT}/property=editors?show=webcams:basic,image,location,player,url,statistics,properties")
    public Response getEditors(
            @Path(WindyApi.LIMIT) String LIMIT);

    /**
     * The caller passes the complete country segment, which is placed after the limit segment.
     */
    @GET("/list/{LIMIT}/{COUNTRY}?show=webcams:basic,image,location,player,url,statistics,properties")
    public Response getByCountry(
            @Path(WindyApi.COUNTRY) String COUNTRY,
            @Path(WindyApi.LIMIT) String LIMIT);

    @GET("/list/{LIMIT}/{CONTINENT}?show=webcams:basic,image,location,player,url,statistics,properties")
    public Response getByContinent(
            @Path(WindyApi.CONTINENT) String CONTINENT,
            @Path(WindyApi.LIMIT) String LIMIT);

    /**
     * Like getHd below, this fixes a property segment and varies only the limit.
     */
    @GET("/list/{LIMIT}/property=live?show=webcams:basic,image,location,player,url,statistics,properties")
    public Response getLive(
            @Path(WindyApi.LIMIT) String LIMIT);

    @GET("/list/{LIMIT}/property=hd?show=webcams:basic,image,location,player,url,statistics,properties")
    public Response getHd(
            @Path(WindyApi.LIMIT) String LIMIT);

    /**
     * The ordering segment is fixed per method: popular here, then new, recent,desc and random in
     * the methods below.
     */
    @GET("/list/{LIMIT}/orderby=popular?show=webcams:basic,image,location,player,url,statistics,properties")
    public Response getPopular(
            @Path(WindyApi.LIMIT) String LIMIT);

    @GET("/list/{LIMIT}/orderby=new?show=webcams:basic,image,location,player,url,statistics,properties")
    public Response getNew(
            @Path(WindyApi.LIMIT) String LIMIT);

    @GET("/list/{LIMIT}/orderby=recent,desc?show=webcams:basic,image,location,player,url,statistics,properties")
    public Response getRecent(
            @Path(WindyApi.LIMIT) String LIMIT);

    @GET("/list/{LIMIT}/orderby=random?show=webcams:basic,image,location,player,url,statistics,properties")
    public Response getRandom(
            @Path(WindyApi.LIMIT) String LIMIT);

    /**
     * Three free segments in type, order and limit order; each argument must already be a complete
     * segment.
     */
    @GET("/list/{list_type}/{orderby}/{limit}")
    public Response getWebcamList(
            @Path("list_type") String list_type,
            @Path("orderby") String orderby,
            @Path("limit") String limit);

    /**
     * Same template as getWebcamList, so for equal arguments the two send identical requests.
     */
    @GET("/list/{list_type}/{orderby}/{limit}")
    public Response getNearbyList(
            @Path("list_type") String list_type,
            @Path("orderby") String orderby,
            @Path("limit") String limit);

}
