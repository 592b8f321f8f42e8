/*
 * Declares the server's REST endpoints as a Retrofit service interface. Retrofit builds the
 * implementation at runtime, and each method returns a Call that sends nothing until it is
 * executed or enqueued. Every path starts with a slash, so it replaces any path part of the
 * configured base URL and is resolved against its host. GET methods carry their arguments in the
 * query string or path segments, while FormUrlEncoded methods send fields as an
 * application/x-www-form-urlencoded body. Several methods share one URL and differ only in which
 * fields they send.
 */
package com.SolsaLia.network;

import com.SolsaLia.Newsletters;
import com.SolsaLia.models.BraintreeToken;
import com.SolsaLia.models.CallRate;
import com.SolsaLia.models.Calls;
import com.SolsaLia.models.CallsDatum;
import com.SolsaLia.models.CallsRequest;
import com.SolsaLia.models.Comments;
import com.SolsaLia.models.Contacts;
import com.SolsaLia.models.Empty;
import com.SolsaLia.models.News;
import com.SolsaLia.models.PrankCharacterPhrases;
import com.SolsaLia.models.Pranks;
import com.SolsaLia.models.PranksDatum;
import com.SolsaLia.models.Products;
import com.SolsaLia.models.Purchase;
import com.SolsaLia.models.ReactionDatum;
import com.SolsaLia.models.Reactions;
import com.SolsaLia.models.ServerSettings;
import com.SolsaLia.models.SharedNumbers;
import com.SolsaLia.models.Tags;
import com.SolsaLia.models.User;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/*
 * Interface where all the API calls are defined.
 */
public interface RequestInterface {

  // Authentication
  @GET("/v1/authenticate/{method}")
  Call<User> getLogin(@Path("method") String method, @Query("token") String token,
      @Query("device") String device, @Query("device_id") String device_id,
      @Query("app_version") String app_version, @Query("platform") String platform,
      @Query("platform_version") String platform_version,
      @Query("advertising_id") String advertising_id, @Query("language") String language);

  /**
   * The body is typed as a plain String rather than a model, so the converter on the Retrofit
   * instance must be able to produce a String.
   */
  @GET("/v1/authentication/logout")
  Call<String> performLogout();



  // System level stuff
  @GET("/v1/system")
  Call<ServerSettings> getServerSettings(@Query("platform") String platform);
  /**
   * A null limit leaves the parameter out entirely, because Retrofit skips null Query values.
   */
  @GET("/v1/sharednumbers")
  Call<SharedNumbers> getSharedNumbers(@Query("limit") Integer limit);
  /**
   * The page is passed straight through; the same rule that omits null values applies to page here
   * and in the other paged GETs below.
   */
  @GET("/v1/newsletters")
  Call<Newsletters> getNewsletters(@Query("page") Integer page);


  // Braintree related calls
  @GET("/v1/user/pay/braintree/token")
  Call<BraintreeToken> getBraintreeToken();
  /**
   * A null promotion_code is left out of the form body, since Retrofit drops null Field values, so
   * the server receives no promotion field rather than an empty one.
   */
  @FormUrlEncoded
  @POST("/v1/user/pay/braintree")
  Call<Purchase> performBrainTreePurchase(@Field("product_id") Integer product_id,
      @Field("nonce") String nonce, @Field("promotion_code") String promotion_code);


  // Google Play related calls
  @FormUrlEncoded
  @POST("/v1/user/pay/google")
  Call<Purchase> performGooglePlayPurchase(@Field("product_id") String product_id,
      @Field("google_token") String google_token,
      @Field("transaction_id") String transaction_id, @Field("promotion_code") String promotion_code);

  // Products
  @GET("/v1/products")
  Call<Products> getProducts(@Query("type") String type, @Query("promotion") String promotion);

  // Calls
  @GET("/v1/call/rate")
  Call<CallRate> getCallRate(@Query("phone_number") String phone_number,
      @QueryMap HashMap<String, Integer> timeline);
  /**
   * The timeline map is added to the form body as one field per entry. Retrofit rejects a null
   * map, or a null key or value inside it, with an IllegalArgumentException, as it does for the
   * QueryMap on getCallRate. Plain Field parameters, by contrast, are simply dropped when null.
   */
  @FormUrlEncoded
  @POST("/v1/user/calls")
  Call<CallsRequest> performCall(@Field("prank_id") Integer prank_id,
      @Field("phone_number") String phone_number,
      @Field("caller_id") String caller_id, @Field("record") Integer record,
      @Field("play_prankedby") Integer play_prankedby, @Field("character_id") Integer character_id,
      @FieldMap HashMap<String, Integer> timeline);
  /**
   * The call id becomes a path segment; the Empty result means only success or failure matters.
   */
  @DELETE("/v1/user/calls/{id}")
  Call<Empty> deleteUserCall(@Path("id") Integer id);
  /**
   * Same URL as the paged list below, plus an id segment, to fetch one call.
   */
  @GET("/v1/user/calls/{id}")
  Call<CallsDatum> getUserCall(@Path("id") Integer id);
  @GET("/v1/user/calls")
  Call<Calls> getUserCalls(@Query("page") Integer page);
  /**
   * Hangup is triggered by a GET on a sub-path of the call, with no body.
   */
  @GET("/v1/user/calls/{id}/hangup")
  Call<Empty> performHangup(@Path("id") Integer id);
  /**
   * This method and the next two PATCH the same URL. Each sends only its own fields, so this
   * request carries quality and nothing else.
   */
  @FormUrlEncoded
  @PATCH("/v1/user/calls/{id}")
  Call<Empty> updateCallQuality(@Path("id") Integer id, @Field("quality") Integer quality);
  /**
   * is_public goes out under the wire name public, which Java reserves as a keyword and so cannot
   * use as the parameter name.
   */
  @FormUrlEncoded
  @PATCH("/v1/user/calls/{id}")
  Call<Empty> updatePublicReaction(@Path("id") Integer id, @Field("public") Integer is_public, @Field("description") String description);
  /**
   * shared is the only field, so a null value sends a request with an empty form body.
   */
  @FormUrlEncoded
  @PATCH("/v1/user/calls/{id}")
  Call<Empty> updateShareReaction(@Path("id") Integer id, @Field("shared") Integer shared);
  /**
   * Uses a String id, unlike the Integer ids of the call endpoints; null reason, description or
   * email values are dropped from the body.
   */
  @FormUrlEncoded
  @PUT("/v1/report/{id}")
  Call<Empty> performReportCall(@Path("id") String id, @Field("reason_id") String reason_id, @Field("description") String description, @Field("email") String email);

  // Comments
  @GET("/v1/{type}/{id}/comments")
  Call<Comments> getComments(@Path("type") String type, @Path("id") String id, @Query("page") Integer page);
  /**
   * type and id are both path segments, so this pair of methods serves comments under any
   * /v1/{type}/{id} path; Retrofit URL-encodes path values by default.
   */
  @FormUrlEncoded
  @POST("/v1/{type}/{id}/comments")
  Call<Empty> sendComment(@Path("type") String type, @Path("id") String id, @Field("body") String body);

  // News
  @GET("/v1/news")
  Call<News> getNews(@Query("page") Integer page);

  // Prank related calls
  @GET("/v1/pranks/{uri_name}")
  Call<PranksDatum> getPrank(@Path("uri_name") String uri_name);
  /**
   * Votes are cast with GET requests, and the direction is fixed by the path rather than by a
   * parameter.
   */
  @GET("/v1/pranks/{uri_name}/vote/down")
  Call<Empty> performPrankDownVote(@Path("uri_name") String uri_name);
  @GET("/v1/pranks/{uri_name}/vote/up")
  Call<Empty> performPrankUpVote(@Path("uri_name") String uri_name);
  /**
   * Each filter is passed only when non-null, because null order, language, search or tag values
   * are omitted. The Java parameter search is sent as q.
   */
  @GET("/v1/pranks")
  Call<Pranks> getPranks(@Query("order") String order, @Query("page") Integer page, @Query("language") String language, @Query("q") String search, @Query("tag") String tag);
  @GET("/v1/tags")
  Call<Tags> getTags(@Query("type") String type);

  // Profile related calls
  @GET("/v1/user")
  Call<User> getUser();
  /**
   * This method and updateUsername PATCH the same user resource with different field sets.
   */
  @FormUrlEncoded
  @PATCH("/v1/user")
  Call<Empty> updateFirebaseToken(@Field("firebase_token") String token);
  /**
   * Because newsletters is a list, Retrofit repeats the newsletters[] field once per element, and
   * an empty list adds no entries.
   */
  @FormUrlEncoded
  @PATCH("/v1/user")
  Call<Empty> updateUsername(@Field("username") String username, @Field("email") String email, @Field("newsletters[]") ArrayList<Integer> newsletters);
  /**
   * username is URL-encoded into a single path segment, and page is sent as a query parameter
   * alongside it.
   */
  @GET("/v1/users/{username}")
  Call<User> getProfile(@Path("username") String username, @Query("page") Integer page);

  // Reactions
  @GET("/v1/reactions")
  Call<Reactions> getReactions(@Query("order") String order, @Query("page") Integer page, @Query("language") String langauge);
  /**
   * Reactions are addressed by String ids, unlike the Integer ids used for calls.
   */
  @GET("/v1/reactions/{id}")
  Call<ReactionDatum> getReaction(@Path("id") String id);
  @GET("/v1/reactions/{id}/vote/up")
  Call<Empty> performReactionUpVote(@Path("id") String id);
  @GET("/v1/reactions/{id}/vote/down")
  Call<Empty> performReactionDownVote(@Path("id") String id);
  /**
   * Records a play through a GET request; only success or failure is read from the Empty result.
   */
  @GET("/v1/reactions/{id}/play")
  Call<Empty> performReactionPlayCount(@Path("id") String id);

  // Contacts
  @GET("/v1/user/contacts")
  Call<Contacts> getContacts(@Query("page") Integer page);

  // Prank character phrases
  @GET("/v1/pranks/{uri_name}/phrases/{character_id}")
  Call<PrankCharacterPhrases> getPrankCharacterPhrases(@Path("uri_name") String uri_name, @Path("character_id") Integer character_id);

  // Support
  @FormUrlEncoded
  @POST("/v1/support")
  Call<Empty> sendSupportTicket(@Field("email") String email, @Field("subject") String subject, @Field("description") String description,
                                @Field("advertising_id") String advertising_id, @Field("device") String device, @Field("platform") String platform,
                                @Field("platform_version") String platform_version, @Field("app_version") String app_version);

}
