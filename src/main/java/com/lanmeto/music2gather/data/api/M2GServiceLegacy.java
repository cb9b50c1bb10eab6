/*
 * Declares the app's backend endpoints as a Retrofit interface. Each method maps one HTTP call
 * under the api/v1 path to an rx Observable of a typed response model, and the annotations decide
 * the verb, the path, the query and the body. Most calls send the session token as the api_token
 * query parameter and a Language value as lang. The shared name constants keep those names and the
 * {uid}, {gid} and {score_id} placeholders in step with the annotations. Most writes go as
 * multipart form parts, while practice, memo and quiz-result submissions take a RequestBody built
 * by the caller.
 */
package com.lanmeto.music2gather.data.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmeto.music2gather.data.api.model.AddCommentResponse;
import com.lanmeto.music2gather.data.api.model.AddPracticeResponse;
import com.lanmeto.music2gather.data.api.model.AvatarBannerResponse;
import com.lanmeto.music2gather.data.api.model.CategoryResponse;
import com.lanmeto.music2gather.data.api.model.CourseDetailResponse;
import com.lanmeto.music2gather.data.api.model.CoursesResponse;
import com.lanmeto.music2gather.data.api.model.DashboardResponse;
import com.lanmeto.music2gather.data.api.model.DepositResponse;
import com.lanmeto.music2gather.data.api.model.GetFriendsResponse;
import com.lanmeto.music2gather.data.api.model.GetMeasureResponse;
import com.lanmeto.music2gather.data.api.model.GetMembershipsResponse;
import com.lanmeto.music2gather.data.api.model.GetPointsResponse;
import com.lanmeto.music2gather.data.api.model.GetPrivilegedsResponse;
import com.lanmeto.music2gather.data.api.model.GetProductsResponse;
import com.lanmeto.music2gather.data.api.model.GetRedeemCodeResponse;
import com.lanmeto.music2gather.data.api.model.GetUserPermissionResponse;
import com.lanmeto.music2gather.data.api.model.GymUsersResponse;
import com.lanmeto.music2gather.data.api.model.GymsResponse;
import com.lanmeto.music2gather.data.api.model.InShop;
import com.lanmeto.music2gather.data.api.model.InShopResponse;
import com.lanmeto.music2gather.data.api.model.ItemsResponse;
import com.lanmeto.music2gather.data.api.model.JSON;
import com.lanmeto.music2gather.data.api.model.LikeResponse;
import com.lanmeto.music2gather.data.api.model.LoginResponse;
import com.lanmeto.music2gather.data.api.model.MemoListResponse;
import com.lanmeto.music2gather.data.api.model.MemoResponse;
import com.lanmeto.music2gather.data.api.model.MonthyPayablesResponse;
import com.lanmeto.music2gather.data.api.model.MonthyTransferOutResponse;
import com.lanmeto.music2gather.data.api.model.NotificationResponse;
import com.lanmeto.music2gather.data.api.model.PaginationResponse;
import com.lanmeto.music2gather.data.api.model.PayableSummaryResponse;
import com.lanmeto.music2gather.data.api.model.PayablesResponse;
import com.lanmeto.music2gather.data.api.model.PermissionResponse;
import com.lanmeto.music2gather.data.api.model.PracticeListResponse;
import com.lanmeto.music2gather.data.api.model.ProductDownloadInfoResponse;
import com.lanmeto.music2gather.data.api.model.PurchaseResponse;
import com.lanmeto.music2gather.data.api.model.QuizAward;
import com.lanmeto.music2gather.data.api.model.QuizCategoryResponse;
import com.lanmeto.music2gather.data.api.model.QuizChallengeResponse;
import com.lanmeto.music2gather.data.api.model.QuizDashboardResponse;
import com.lanmeto.music2gather.data.api.model.QuizGymResponse;
import com.lanmeto.music2gather.data.api.model.QuizHistoryResponse;
import com.lanmeto.music2gather.data.api.model.QuizResultResponse;
import com.lanmeto.music2gather.data.api.model.ReceivableSummaryResponse;
import com.lanmeto.music2gather.data.api.model.ReceivablesResponse;
import com.lanmeto.music2gather.data.api.model.RedeemCodeHistoryResponse;
import com.lanmeto.music2gather.data.api.model.Response;
import com.lanmeto.music2gather.data.api.model.Score;
import com.lanmeto.music2gather.data.api.model.ScoreDetailResponse;
import com.lanmeto.music2gather.data.api.model.SearchResponse;
import com.lanmeto.music2gather.data.api.model.SearchTagsResponse;
import com.lanmeto.music2gather.data.api.model.SearchUserResponse;
import com.lanmeto.music2gather.data.api.model.ShareResponse;
import com.lanmeto.music2gather.data.api.model.ToggleFollowResponse;
import com.lanmeto.music2gather.data.api.model.User;
import com.lanmeto.music2gather.data.api.model.UserPermissionResponse;
import com.lanmeto.music2gather.data.api.model.UserResponse;
import com.lanmeto.music2gather.data.api.model.WeixinPrepaymentResponse;
import com.lanmeto.music2gather.options.ProductType;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Retrofit builds the implementation from the annotations alone, so renaming a Java parameter
 * changes nothing on the wire, while editing an annotation value changes the request.
 */
public interface M2GServiceLegacy {

    /**
     * Retrofit turns each Language argument into text through its string conversion, which falls
     * back to toString, and drops the parameter when the value is null.
     */
    String LANG = "lang";
    String GID = "gid";
    /**
     * Every paged listing sends this page index together with per_page; getNotices spells both
     * names as literals that have the same values.
     */
    String PAGE = "page";
    /**
     * Most methods send the token as a query parameter, but logout and appLog send it as a
     * multipart part, so there it travels in the body.
     */
    String TOKEN = "api_token";
    /**
     * Binds the {uid} path segment; the literal "uid" in getQuizChallenge is a query parameter
     * that has nothing to do with this binding.
     */
    String UID = "uid";
    /**
     * Shared by deposit and depositWithIab, which post to the same endpoint and differ only in the
     * parts they send.
     */
    String API_DEPOSIT = "api/v1/users/{uid}/deposit";

    /**
     * Used by getPayableRecords and getPayables, which pass the period string through unchanged.
     */
    String PERIOD = "period";
    /**
     * Only getGrantedPermissionUsers sends this as a query name; the POST methods write the same
     * name as a literal part.
     */
    String PERMISSION_TYPE = "permission_type";
    /**
     * Binds {score_id}; the Java parameter is int in some methods and long in others, and Retrofit
     * formats both with toString.
     */
    String SCORE_ID = "score_id";
    String PER_PAGE = "per_page";

    /**
     * Sends no token, only lang, so it can be called without a session.
     */
    @NonNull
    @GET("api/v1/categories")
    Observable<CategoryResponse> getCategories(@Query(LANG) Language locale);

    @POST("api/v1/users/{uid}/follow")
    Observable<ToggleFollowResponse> toggleFollow(@Path(UID) int userId,
                                                  @Query(TOKEN) String api_token, @Query(LANG) Language locale);

    /**
     * Here uid is a long while several sibling calls take an int; either way it is written into
     * the path as decimal text.
     */
    @GET("api/v1/users/{uid}/friends")
    @NonNull
    Observable<GetFriendsResponse> getFriends(@Path(UID) long uid, @Query(TOKEN) String token,
                                              @Query(LANG) Language lang);

    /**
     * Shares GetFriendsResponse with getFriends, getFollows and getSharableFriends, so one model
     * parses all of these lists.
     */
    @GET("api/v1/users/{uid}/friends_requests")
    @NonNull
    Observable<GetFriendsResponse> getInvitations(@Path(UID) int uid,
                                                  @Query(TOKEN) String token, @Query(LANG) Language lang);

    /**
     * Same path as getFriends; the POST verb together with the action part decides what the server
     * does with friend_id.
     */
    @Multipart
    @POST("api/v1/users/{uid}/friends")
    @NonNull
    Observable<Response> setFriendship(@Path(UID) int uid,
                                       @Query(TOKEN) String token, @Query(LANG) Language lang,
                                       @Part("action") String action, @Part("friend_id") int id);

    /**
     * Retrofit walks the list and emits one friend_ids[] part per element. With an empty or null
     * list only the action part is sent.
     */
    @Multipart
    @POST("api/v1/users/{uid}/friends")
    @NonNull
    Observable<Response> setFriendships(@Path(UID) int uid,
                                        @Query(TOKEN) String token, @Query(LANG) Language lang,
                                        @Part("action") String action, @Part("friend_ids[]") List<Integer> friendIds);

    @GET("api/v1/users/{uid}/follows")
    @NonNull
    Observable<GetFriendsResponse> getFollows(@Path(UID) long uid, @Query(TOKEN) String token,
                                              @Query(LANG) Language lang);

    /**
     * Sends the caller's token as well as the target uid, so the user asking and the user fetched
     * can differ.
     */
    @GET("api/v1/users/{uid}")
    @NonNull
    Observable<UserResponse> getUser(@Path(UID) long uid, @Query(TOKEN) String token,
                                     @Query(LANG) Language lang);

    @GET("api/v1/users/{uid}/friends_permissions")
    @NonNull
    Observable<PermissionResponse> getFriendPermissions(@Path(UID) int uid,
                                                        @Query(TOKEN) String token, @Query(LANG) Language lang);

    /**
     * permission_type names the setting and permission_value gives its integer value; because the
     * value is a primitive int, that part is always sent.
     */
    @Multipart
    @POST("api/v1/users/{uid}/friends_permissions")
    @NonNull
    Observable<Response> setPermission(@Path(UID) int uid,
                                       @Query(TOKEN) String token, @Query(LANG) Language lang,
                                       @Part("permission_type") String permissionType,
                                       @Part("permission_value") int permissionValue);

    /**
     * The paged read side of the same path that setUserPermission posts to; here permissionType
     * goes as a query parameter instead of a form part.
     */
    @GET("api/v1/users/{uid}/friends_permissions_allowed")
    @NonNull
    Observable<GetUserPermissionResponse> getGrantedPermissionUsers(@Path(UID) int uid,
                                                                    @Query(TOKEN) String token, @Query(LANG) Language lang,
                                                                    @Query(PERMISSION_TYPE) String permissionType,
                                                                    @Query(PAGE) int page, @Query(PER_PAGE) int perPage);

    /**
     * is_allowed is a primitive boolean, so it is always present; false marks that friend as not
     * allowed for permissionType.
     */
    @Multipart
    @POST("api/v1/users/{uid}/friends_permissions_allowed")
    @NonNull
    Observable<UserPermissionResponse> setUserPermission(@Path(UID) int uid,
                                                         @Query(TOKEN) String token, @Query(LANG) Language lang,
                                                         @Part("permission_type") String permissionType,
                                                         @Part("friend_id") int friendId,
                                                         @Part("is_allowed") boolean isAllowed);

    /**
     * Takes no user id, so the server has only the token to find the account.
     */
    @GET("api/v1/dashboard")
    Observable<DashboardResponse> getDashboard(@Query(TOKEN) String token,
                                               @Query(LANG) Language lang);

    /**
     * The part name places a filename inside the Content-Disposition header, so Retrofit writes
     * name="avatar"; filename="image.jpg" and the part goes up as a file upload. The caller's
     * RequestBody supplies the bytes and the media type.
     */
    @Multipart
    @POST("api/v1/users/{uid}/update")
    @NonNull
    Observable<AvatarBannerResponse> setUserAvatar(@Path(UID) long uid, @Query(TOKEN) String token, @Query(LANG) Language lang,
                                                   @Part("avatar\"; filename=\"image.jpg\"") RequestBody avatar);

    /**
     * Uses the same filename device as setUserAvatar under the banner field; the filename is
     * always image.jpg, whatever the body holds.
     */
    @Multipart
    @POST("api/v1/users/{uid}/update")
    @NonNull
    Observable<AvatarBannerResponse> setUserBanner(@Path(UID) long uid, @Query(TOKEN) String token, @Query(LANG) Language lang,
                                                   @Part("banner\"; filename=\"image.jpg\"") RequestBody banner);

    /**
     * name must be non-null: it is the only part, Retrofit skips null parts, and OkHttp's
     * MultipartBody.Builder throws when asked to build a body with no parts.
     */
    @Multipart
    @POST("api/v1/users/{uid}/update")
    @NonNull
    Observable<Response> setUserName(@Path(UID) long uid, @Query(TOKEN) String token, @Query(LANG) Language lang,
                                     @Part("name") String name);

    /**
     * Posts only the email part to the shared update path, so the same non-null rule as in
     * setUserName applies.
     */
    @Multipart
    @POST("api/v1/users/{uid}/update")
    @NonNull
    Observable<Response> setUserEmail(@Path(UID) long uid, @Query(TOKEN) String token, @Query(LANG) Language lang,
                                      @Part("email") String email);

    /**
     * old_password and password go as two parts of one request, each sent exactly as the caller
     * passes it.
     */
    @Multipart
    @POST("api/v1/users/{uid}/update")
    @NonNull
    Observable<Response> setUserPassword(@Path(UID) long uid, @Query(TOKEN) String token, @Query(LANG) Language lang,
                                         @Part("old_password") String oldPassword,
                                         @Part("password") String password);

    /**
     * The text is sent under the field name introduction.
     */
    @Multipart
    @POST("api/v1/users/{uid}/update")
    @NonNull
    Observable<Response> setUserAboutMe(@Path(UID) long uid,
                                        @Query(TOKEN) String token, @Query(LANG) Language lang,
                                        @Part("introduction") String introduction);

    /**
     * The token goes in the form body rather than the query string, and as the only part it must
     * be non-null.
     */
    @Multipart
    @POST("api/v1/users/logout")
    Observable<Response> logout(@Part(TOKEN) String token, @Query(LANG) Language lang);

    /**
     * Sends no api_token, so it works before any session exists. A null authProvider or deviceId
     * drops only that part.
     */
    @NonNull
    @Multipart
    @POST("api/v1/users/login")
    Observable<LoginResponse> login(@Part("account") String username, @Part("password") String password,
                                    @Part("auth_provider") String authProvider, @Part("device_id") String deviceId,
                                    @Query(LANG) Language lang);

    /**
     * Uses the same account and password part names as login, with no auth provider or device id.
     */
    @NonNull
    @Multipart
    @POST("api/v1/users")
    Observable<Response> register(@Part("account") String username, @Part("password") String password,
                                  @Query(LANG) Language lang);

    /**
     * Sends only the email part and lang, with no token.
     */
    @NonNull
    @Multipart
    @POST("api/v1/users/forget_password")
    Observable<Response> resetPassword(@Part("email") String email, @Query(LANG) Language lang);

    /**
     * Sends the token, while getQuizCategories below sends only lang.
     */
    @GET("api/v1/quiz/dashboard")
    Observable<QuizDashboardResponse> getQuizDashboard(@Query(TOKEN) String token,
                                                       @Query(LANG) Language lang);

    @GET("api/v1/quiz/categories")
    Observable<QuizCategoryResponse> getQuizCategories(@Query(LANG) Language lang);

    /**
     * Typed as the base Response, so callers see only the fields that model declares.
     */
    @GET("api/v1/quiz/map")
    Observable<Response> getRewardMap(@Query(TOKEN) String token, @Query(LANG) Language lang);

    /**
     * point is a boxed Integer: when it is null its part is skipped, and method and serial_no are
     * still sent.
     */
    @Multipart
    @POST(API_DEPOSIT)
    Observable<DepositResponse> deposit(@Path(UID) int uid,
                                        @Query(TOKEN) String token, @Query(LANG) Language lang,
                                        @Part("point") Integer point, @Part("method") String method,
                                        @Part("serial_no") String serialNumber);

    /**
     * Posts to the same path as deposit, but sends in-app billing purchase fields instead of point
     * and serial_no. price is a primitive float, so it is always sent and 0 goes out as a value.
     */
    @Multipart
    @POST(API_DEPOSIT)
    Observable<DepositResponse> depositWithIab(@Path(UID) int uid,
                                               @Query(TOKEN) String token, @Query(LANG) Language lang,
                                               @Part("method") String method,
                                               @Part("product_id") String productId,
                                               @Part("purchase_token") String purcheseToken,
                                               @Part("order_id") String orderId,
                                               @Part("price") float price,
                                               @Part("currency_code") String currencyCode);

    /**
     * Posts a product_id to get a WeixinPrepaymentResponse. It pairs with checkWeixinPayment,
     * which takes an order_no and returns the same DepositResponse type as deposit.
     */
    @Multipart
    @POST("api/v1/users/{uid}/weixin_payment")
    Observable<WeixinPrepaymentResponse> getWeixinPrepayment(@Path(UID) int uid,
                                                             @Query(TOKEN) String token, @Query(LANG) Language lang,
                                                             @Part("product_id") int productId);

    @Multipart
    @POST("api/v1/users/{uid}/check_weixin_payment")
    Observable<DepositResponse> checkWeixinPayment(@Path(UID) int uid,
                                                   @Query(TOKEN) String token, @Query(LANG) Language lang,
                                                   @Part("order_no") String orderNo);

    /**
     * Retrofit keeps the generic type argument, so the converter builds JSON.EditorChoice items
     * inside the PaginationResponse.
     */
    @GET("api/v1/editor_choices")
    Observable<PaginationResponse<JSON.EditorChoice>> getEditorChoices(@Query(TOKEN) String token, @Query(LANG) Language lang, @Query(PAGE) int page, @Query(PER_PAGE) int perPage);

    /**
     * This path starts with a slash, so Retrofit resolves it against the host root of the base URL
     * instead of appending it after the base URL's path.
     */
    @GET("/api/v1/editor_choices/{editor_choice_id}")
    Observable<PaginationResponse<JSON.Product>> getEditorChoiceProducts(@Path("editor_choice_id") int editor_choice_id, @Query(TOKEN) String token, @Query(LANG) Language lang, @Query(PAGE) int page, @Query(PER_PAGE) int perPage);

    /**
     * The locale argument fills the same lang query parameter that other methods name lang.
     */
    @GET("api/v1/accounting/receivables")
    Observable<ReceivablesResponse> getReceivables(@Query(TOKEN) String token, @Query(LANG) Language locale, @Query(PAGE) int page, @Query(PER_PAGE) int perPage);

    /**
     * Reads the receivables logs path, with entries typed as MonthyTransferOutResponse.
     */
    @GET("api/v1/accounting/receivables/logs")
    Observable<MonthyTransferOutResponse> getMonthyTransferOuts(@Query(TOKEN) String token, @Query(LANG) Language locale, @Query(PAGE) int page, @Query(PER_PAGE) int perPage);

    /**
     * Like getMonthyPayables but with a period filter; a null period leaves the filter out of the
     * query.
     */
    @GET("api/v1/accounting/payables")
    Observable<PayablesResponse> getPayableRecords(@Query(TOKEN) String token, @Query(LANG) Language locale, @Query(PERIOD) String period, @Query(PAGE) int page, @Query(PER_PAGE) int perPage);

    @GET("api/v1/accounting/payables/logs")
    Observable<MonthyPayablesResponse> getMonthyPayables(@Query(TOKEN) String token, @Query(LANG) Language locale, @Query(PAGE) int page, @Query(PER_PAGE) int perPage);

    /**
     * type and id name the product to buy; when storeId is null its part is skipped and the
     * request goes out without a store.
     */
    @Multipart
    @POST("api/v1/purchase")
    Observable<PurchaseResponse> purchase(@Query(TOKEN) String token, @Query(LANG) Language locale,
                                          @Part("type") String productType, @Part("id") int productId,
                                          @Part("store_id") @Nullable Integer storeId);

    /**
     * Posts one product id to grant_payable; getRedeemCodeHistory reads the list of these grants.
     */
    @Multipart
    @POST("api/v1/users/{uid}/grant_payable")
    @NonNull
    Observable<GetRedeemCodeResponse> getRedeemCode(@Path(UID) int uid, @Query(TOKEN) String token, @Query(LANG) Language locale,
                                                    @Part("product_id") int productId);

    /**
     * Sends only the token besides the path uid; unlike almost every other call, no lang parameter
     * is added.
     */
    @GET("api/v1/users/{uid}/grant_history")
    Observable<RedeemCodeHistoryResponse> getRedeemCodeHistory(@Path(UID) int uid, @Query(TOKEN) String token);

    /**
     * Sends no token. isNew and query are dropped from the query string when null.
     */
    @GET("api/v1/publishers")
    Observable<PaginationResponse<User>> getPublishers(@Query("is_new") Integer isNew,
                                                       @Query("q") String query,
                                                       @Query(LANG) Language locale, @Query(PAGE) int page, @Query(PER_PAGE) int perPage);

    /**
     * Reads the followers path for the given uid.
     */
    @GET("api/v1/users/{uid}/followers")
    Observable<PaginationResponse<User>> getFolloweds(@Path(UID) int uid,
                                                      @Query(TOKEN) String token, @Query(LANG) Language locale,
                                                      @Query(PAGE) int page, @Query(PER_PAGE) int perPage);

    /**
     * Pages through the JSON.Product items under publications, the same item type used by the
     * learning and friend listings.
     */
    @GET("api/v1/users/{uid}/publications")
    Observable<PaginationResponse<JSON.Product>> getPublications(@Path(UID) int uid,
                                                                 @Query(TOKEN) String token, @Query(LANG) Language locale,
                                                                 @Query(PAGE) int page, @Query(PER_PAGE) int perPage);

    /**
     * Reads the privileges path. privilegeSortType and sortType go out as privilege_sort and
     * view_sort, and each is omitted when null.
     */
    @GET("api/v1/users/{uid}/privileges")
    Observable<PaginationResponse<JSON.Product>> getLearningProducts(@Path(UID) int uid,
                                                                     @Query(TOKEN) String token, @Query(LANG) Language locale,
                                                                     @Query("privilege_sort") Integer privilegeSortType,
                                                                     @Query("view_sort") Integer sortType,
                                                                     @Query(PAGE) int page, @Query(PER_PAGE) int perPage);

    /**
     * type is a free path segment naming the collection that holds item pid, so one method can
     * comment on any kind of content the server routes under api/v1/{type}. getComments and
     * deleteComment address items the same way.
     */
    @POST("api/v1/{type}/{pid}/comments")
    @Multipart
    Observable<AddCommentResponse> addComment(@Path("type") String type, @Path("pid") int pid,
                                              @Query(TOKEN) String token, @Query(LANG) Language locale,
                                              @Part("comment") String comment);

    /**
     * A DELETE with no body; the comment id is the last path segment, and the reply reuses
     * AddCommentResponse.
     */
    @DELETE("api/v1/{type}/{pid}/comments/{id}")
    Observable<AddCommentResponse> deleteComment(@Path("type") String type, @Path("pid") int pid,
                                                 @Path("id") int commentId, @Query(TOKEN) String token, @Query(LANG) Language locale);

    /**
     * Pages through the comments of the same type and pid.
     */
    @GET("api/v1/{type}/{pid}/comments")
    Observable<PaginationResponse<JSON.Comment>> getComments(@Path("type") String type, @Path("pid") int pid,
                                                             @Query(TOKEN) String token, @Query(LANG) Language locale,
                                                             @Query(PAGE) int page, @Query(PER_PAGE) int perPage);

    @GET("api/v1/recommend_tags")
    @NonNull
    Observable<SearchTagsResponse> getSearchTags(@Query(LANG) Language locale);

    /**
     * Every filter is a boxed value or a list, so null drops it from the query string. List
     * filters repeat once per element: a level of [1, 3] gives two level[] parameters with values
     * 1 and 3. page and perPage are also Integer here, so both can be left out.
     */
    @NonNull
    @GET("api/v1/search")
    Observable<SearchResponse> search(@Query("q") String query,
                                      @Query(TOKEN) String apiToken,
                                      @Query("genre") Integer genre,
                                      @Query("instrument") Integer instrument,
                                      @Query("motivation") Integer motivation,
                                      @Query("sort") String sort,
                                      @Query("is_sheet[]") List<Integer> sheet_type,
                                      @Query(LANG) Language locale,
                                      @Query("title_only") Integer title_only,
                                      @Query("level[]") List<Integer> level,
                                      @Query("is_free") Integer is_free,
                                      @Query("store") Integer store_id,
                                      @Query(PAGE) Integer page, @Query(PER_PAGE) Integer perPage);

    /**
     * serial_no is the only part, so it must be non-null.
     */
    @Multipart
    @POST("api/v1/check_sn")
    Observable<GetPointsResponse> getPoints(@Query(TOKEN) String token, @Query(LANG) Language locale,
                                            @Part("serial_no") String serialNumber);

    @Headers("Content-Type: application/json")
    @POST("api/v1/gyms/{gid}/result")
    Observable<QuizResultResponse> setQuizResult(@Path(GID) Integer gid,
                                                 @Body RequestBody body,
                                                 @Query(TOKEN) String token, @Query(LANG) Language locale);

    /**
     * The four Integer filters and sort are each omitted when null; page and perPage are
     * primitives and always sent.
     */
    @GET("api/v1/gyms")
    Observable<GymsResponse> getGyms(@Query(TOKEN) String token, @Query(LANG) Language locale,
                                     @Query("arena") Integer arena,
                                     @Query("genre") Integer genre,
                                     @Query("musicians") Integer musicians,
                                     @Query("popular") Integer popular,
                                     @Query("sort") String sort,
                                     @Query(PAGE) int page, @Query(PER_PAGE) int perPage);

    @GET("api/v1/gyms/{gid}")
    Observable<QuizGymResponse> getGym(@Path(GID) Integer gid, @Query(TOKEN) String token, @Query(LANG) Language locale);

    /**
     * type is an optional Integer filter on the gym's users; null omits it.
     */
    @GET("api/v1/gyms/{gid}/users")
    Observable<GymUsersResponse> getGymUsers(@Path(GID) Integer gid, @Query(TOKEN) String token, @Query(LANG) Language locale,
                                             @Query("type") Integer type,
                                             @Query(PAGE) int page, @Query(PER_PAGE) int perPage);


    /**
     * uid and av go in the query string, and debug is the only multipart part. debug must
     * therefore be non-null, because a null part is skipped and OkHttp refuses to build an empty
     * multipart body. The audience argument is sent under the short name av.
     */
    @Multipart
    @POST("api/v1/gyms/{gid}/challenge")
    Observable<QuizChallengeResponse> getQuizChallenge(@Path(GID) Integer gid, @Query(TOKEN) String token, @Query(LANG) Language locale,
                                                       @Query("uid") Integer uid,
                                                       @Query("av") Integer audience,
                                                       @Part("debug") Integer debug);

    /**
     * Wraps QuizAward in the generic ItemsResponse rather than a dedicated response class.
     */
    @GET("api/v1/quiz/awards")
    Observable<ItemsResponse<QuizAward>> getQuizAwards(@Query(TOKEN) String token, @Query(LANG) Language locale);

    /**
     * uid is a boxed Integer, but Retrofit throws IllegalArgumentException for a null path value,
     * so it must be set.
     */
    @GET("api/v1/users/{uid}/quiz/histories")
    Observable<QuizHistoryResponse> getQuizHistory(@Path(UID) Integer uid,
                                                   @Query(TOKEN) String token, @Query(LANG) Language locale,
                                                   @Query(PAGE) int page, @Query(PER_PAGE) int perPage);

    @GET("api/v1/accounting/receivables/summary")
    Observable<ReceivableSummaryResponse> getReceivableSummary(@Query(TOKEN) String token, @Query(LANG) Language lang);

    /**
     * A POST with no declared body, so Retrofit sends an empty one; the token alone marks whose
     * receivables the request is for.
     */
    @POST("api/v1/accounting/receivables/request")
    Observable<Response> sendTransferOutRequest(@Query(TOKEN) String token, @Query(LANG) Language lang);

    @GET("api/v1/accounting/payables/summary")
    Observable<PayableSummaryResponse> getPayableSummary(@Query(TOKEN) String token, @Query(LANG) Language lang);

    /**
     * Reads a payables path for one user with a period and returns the same PayableSummaryResponse
     * type as getPayableSummary.
     */
    @Deprecated
    @GET("api/v1/users/{uid}/payables")
    Observable<PayableSummaryResponse> getPayables(@Path(UID) int uid,
                                                   @Query(TOKEN) String token, @Query(LANG) Language lang,
                                                   @Query(PERIOD) String period);

    /**
     * A POST with no body, like sendTransferOutRequest.
     */
    @POST("api/v1/accounting/payables/notice")
    Observable<Response> sendPaidNotice(@Query(TOKEN) String token, @Query(LANG) Language lang);

    /**
     * Writes page and per_page as literals instead of the constants; the values match, so the
     * query string is the same as in other paged calls.
     */
    @GET("api/v1/notices")
    Observable<NotificationResponse> getNotices(@Query(TOKEN) String token, @Query(LANG) Language lang,
                                                @Query("page") int page,
                                                @Query("per_page") int perPage);

    /**
     * type and nid together name one notice; the POST carries no body.
     */
    @POST("api/v1/notices/{type}/{nid}")
    Observable<Response> setReadNotification(@Path("type") String type,
                                             @Path("nid") int id,
                                             @Query(TOKEN) String token, @Query(LANG) Language lang);

    /**
     * The part names are capitalised, unlike the snake_case names used elsewhere, and they are
     * sent exactly as written.
     */
    @Multipart
    @POST("api/v1/device")
    Observable<Response> registerDeviceId(@Query(TOKEN) String token, @Query(LANG) Language lang,
                                          @Part("Platform") String platform,
                                          @Part("DeviceID") String deviceId,
                                          @Part("DeviceModel") String deviceModel);

    /**
     * currencyCode is dropped from the query when null.
     */
    @NonNull
    @GET("api/v1/products")
    Observable<GetProductsResponse> getProducts(@Query(TOKEN) String token, @Query(LANG) Language lang,
                                                @Query("currency") String currencyCode);

    @GET("api/v1/memberships")
    Observable<GetMembershipsResponse> getMemberships(@Query(TOKEN) String token, @Query(LANG) Language lang);

    /**
     * score_id is a long here but an int in getCoursesOfScore and getRecommendations; both produce
     * the same path text.
     */
    @GET("api/v1/scores/{score_id}/detail")
    @NonNull
    Observable<ScoreDetailResponse> getScoreDetail(@Path(SCORE_ID) long score_id,
                                                   @Query(TOKEN) String token,
                                                   @Query(LANG) Language lang);

    /**
     * Both ids are path segments, and each course is addressed under its score.
     */
    @GET("api/v1/scores/{score_id}/courses/{course_id}")
    @NonNull
    Observable<CourseDetailResponse> getCourseDetail(@Path(SCORE_ID) long score_id,
                                                     @Path("course_id") long course_id,
                                                     @Query(TOKEN) String token,
                                                     @Query(LANG) Language lang);

    /**
     * The filters and paging values are all boxed, so any of them can be null and is then omitted;
     * sort is passed through as raw text.
     */
    @GET("api/v1/scores/{score_id}/courses")
    @NonNull
    Observable<CoursesResponse> getCoursesOfScore(@Path(SCORE_ID) int score_id,
                                                  @Query(TOKEN) String token,
                                                  @Query(LANG) Language lang,
                                                  @Query("motivation") Integer motivationType,
                                                  @Query("genre") Integer genreType,
                                                  @Query("instrument") Integer instrumentType,
                                                  @Query(PAGE) Integer page,
                                                  @Query(PER_PAGE) Integer perPage,
                                                  @Query("sort") String sort);

    /**
     * Uses the singular course segment, unlike the plural scores/.../courses paths.
     */
    @GET("api/v1/course/{pid}/measure")
    Observable<GetMeasureResponse> getMeasure(@Path("pid") int pid,
                                              @Query(TOKEN) String token, @Query(LANG) Language lang);

    /**
     * hasRecord is a primitive int sent under the camel-case name hasRecord, so a value is always
     * present. productType is a plain String here, while the memo methods take ProductType.
     */
    @GET("api/v1/{type}/{pid}/practices")
    Observable<PracticeListResponse> getPracticeRecords(@Path("type") String productType,
                                                        @Path("pid") int id,
                                                        @Query(TOKEN) String token, @Query(LANG) Language lang,
                                                        @Query("hasRecord") int hasRecord,
                                                        @Query("sort") String sort,
                                                        @Query(PAGE) int page, @Query(PER_PAGE) int perPage);

    @POST("api/v1/{type}/{id}/practices")
    Observable<AddPracticeResponse> addPractice(@Path("type") String productType,
                                                @Path("id") int id,
                                                @Query(TOKEN) String token, @Query(LANG) Language lang,
                                                @Body RequestBody body);

    /**
     * A DELETE on the detach sub-path of practice id inside item pid.
     */
    @DELETE("api/v1/{type}/{pid}/practices/{id}/detach")
    Observable<Response> deletePracticeAudio(@Path("type") String productType,
                                             @Path("pid") int pid,
                                             @Path("id") int id,
                                             @Query(TOKEN) String token, @Query(LANG) Language lang);

    /**
     * type is a ProductType, so the path segment is whatever Retrofit's string conversion of that
     * value gives, which is toString unless a converter factory supplies another.
     */
    @GET("api/v1/{type}/{pid}/memos")
    Observable<MemoListResponse> getMemos(@Path("type") ProductType type,
                                          @Path("pid") int id,
                                          @Query(TOKEN) String token,
                                          @Query(LANG) Language lang,
                                          @Query("q") String query,
                                          @Query(PAGE) Integer page,
                                          @Query(PER_PAGE) Integer perPage);

    @GET("api/v1/{type}/{pid}/memos/{id}")
    Observable<MemoResponse> getMemo(@Path("type") ProductType productType,
                                     @Path("pid") int pid,
                                     @Path("id") int id,
                                     @Query(TOKEN) String token, @Query(LANG) Language lang);

    /**
     * A POST to the memo's own path with a caller-built body; the presence of id in the path is
     * what separates this from addMemo.
     */
    @POST("api/v1/{type}/{pid}/memos/{id}")
    Observable<MemoResponse> updateMemo(@Path("type") ProductType productType,
                                        @Path("pid") int pid,
                                        @Path("id") int id,
                                        @Query(TOKEN) String token, @Query(LANG) Language lang,
                                        @Body RequestBody body);

    /**
     * A POST to the collection path without an id; it returns only the base Response, while
     * updateMemo returns MemoResponse.
     */
    @POST("api/v1/{type}/{pid}/memos")
    Observable<Response> addMemo(@Path("type") ProductType productType,
                                 @Path("pid") int pid,
                                 @Query(TOKEN) String token, @Query(LANG) Language lang,
                                 @Body RequestBody body);

    /**
     * Names the attachment to detach with the filetype and filename parts.
     */
    @Multipart
    @POST("api/v1/{type}/{pid}/memos/{id}/detach")
    Observable<Response> memoDetach(@Path("type") ProductType productType,
                                    @Path("pid") int pid,
                                    @Path("id") int id,
                                    @Query(TOKEN) String token, @Query(LANG) Language lang,
                                    @Part("filetype") String fileType,
                                    @Part("filename") String filename);

    /**
     * A batch delete done as a POST to a destroy sub-path, with one ids[] part per element. ids
     * must hold at least one element, or the multipart body has no parts and cannot be built.
     */
    @Multipart
    @POST("api/v1/{type}/{pid}/memos/destroy")
    Observable<Response> deleteMemos(@Path("type") ProductType productType,
                                     @Path("pid") int pid,
                                     @Query(TOKEN) String token, @Query(LANG) Language lang,
                                     @Part("ids[]") List<Integer> ids);

    /**
     * The same batch pattern as deleteMemos, but type is a plain String here.
     */
    @Multipart
    @POST("api/v1/{type}/{pid}/practices/destroy")
    Observable<Response> deletePractices(@Path("type") String type,
                                         @Path("pid") int pid,
                                         @Query(TOKEN) String token, @Query(LANG) Language lang,
                                         @Part("ids[]") List<Integer> ids);

    // Fetches the raw body of the given URL.
    @GET
    Observable<ResponseBody> download(@Url String path);

    /**
     * Reads the shares path for one item, the same path that shareWithFriends posts to.
     */
    @GET("api/v1/{type}/{pid}/shares")
    Observable<GetFriendsResponse> getSharableFriends(@Path("type") String type,
                                                      @Path("pid") int pid,
                                                      @Query(TOKEN) String token, @Query(LANG) Language lang);

    /**
     * Sends one ids[] part per friend id.
     */
    @Multipart
    @POST("api/v1/{type}/{pid}/shares")
    Observable<ShareResponse> shareWithFriends(@Path("type") String type, @Path("pid") int pid,
                                               @Query(TOKEN) String token, @Query(LANG) Language lang,
                                               @Part("ids[]") List<Integer> ids);

    /**
     * Year, month and day are separate string parts, and any null one is skipped while the others
     * are still sent.
     */
    @NonNull
    @Multipart
    @POST("api/v1/users/{uid}/update")
    Observable<Response> setUserBirthday(@Path(UID) long uid, @Query(TOKEN) String token, @Query(LANG) Language lang,
                                         @Part("birth_y") String year,
                                         @Part("birth_m") String month,
                                         @Part("birth_d") String day);

    @NonNull
    @Multipart
    @POST("api/v1/users/{uid}/update")
    Observable<Response> setUserGender(@Path(UID) long uid, @Query(TOKEN) String token, @Query(LANG) Language lang,
                                       @Part("gender") String gender);

    /**
     * country and city are independent parts, so either can be null on its own.
     */
    @NonNull
    @Multipart
    @POST("api/v1/users/{uid}/update")
    Observable<Response> setUserLocation(@Path(UID) long uid, @Query(TOKEN) String token, @Query(LANG) Language lang,
                                         @Part("country") String country,
                                         @Part("city") String city);

    /**
     * Sends contact_mail, which is a different field from the email part of setUserEmail.
     */
    @Multipart
    @POST("api/v1/users/{uid}/update")
    Observable<Response> setContactEmail(@Path(UID) long uid, @Query(TOKEN) String token, @Query(LANG) Language lang,
                                         @Part("contact_mail") String contact_mail);

    @Multipart
    @POST("api/v1/users/{uid}/update")
    Observable<Response> setUserWebsite(@Path(UID) long uid,
                                        @Query(TOKEN) String token,
                                        @Query(LANG) Language lang,
                                        @Part("website") String website);

    /**
     * The read side of setContentAccessableFriend on the allowed path of one item.
     */
    @GET("api/v1/{type}/{pid}/allowed")
    Observable<GetFriendsResponse> getContentAccessableFriends(@Path("type") ProductType type,
                                                               @Path("pid") int pid,
                                                               @Query(TOKEN) String token,
                                                               @Query(LANG) Language lang);

    /**
     * is_allowed is a primitive boolean, so each call sends an explicit true or false for this one
     * friend.
     */
    @Multipart
    @POST("api/v1/{type}/{pid}/allowed")
    Observable<Response> setContentAccessableFriend(@Path("type") ProductType type,
                                                    @Path("pid") int pid,
                                                    @Query(TOKEN) String token,
                                                    @Query(LANG) Language lang,
                                                    @Part("friend_id") int friendId,
                                                    @Part("is_allowed") boolean isAllowed);

    /**
     * friendId fills {uid}, so the id in the path is the friend's id rather than the caller's;
     * privilegeSort is omitted when null.
     */
    @GET("api/v1/users/{uid}/friends/privileges")
    Observable<PaginationResponse<JSON.Product>> getFriendPrivileges(@Path(UID) int friendId,
                                                                     @Query(TOKEN) String token,
                                                                     @Query(LANG) Language locale,
                                                                     @Query("privilege_sort") Integer privilegeSort,
                                                                     @Query(PAGE) int page,
                                                                     @Query(PER_PAGE) int perPage);

    @GET("api/v1/users/{uid}/friends/publications")
    Observable<PaginationResponse<JSON.Product>> getFriendPublications(@Path(UID) int friendId,
                                                                       @Query(TOKEN) String token,
                                                                       @Query(LANG) Language locale,
                                                                       @Query(PAGE) int page, @Query(PER_PAGE) int perPage);

    /**
     * Not paged, unlike the privileges listings above.
     */
    @GET("api/v1/users/{uid}/privileged_list")
    Observable<GetPrivilegedsResponse> getPrivileges(@Path(UID) int uid,
                                                     @Query(TOKEN) String token,
                                                     @Query(LANG) Language locale);

    /**
     * download takes a full URL directly, so it can fetch any address the caller holds, including
     * one read from this response.
     */
    @GET("api/v1/{type}/{pid}/download")
    Observable<ProductDownloadInfoResponse> getProductDownloadInfo(@Path("type") String type,
                                                                   @Path("pid") int pid,
                                                                   @Query(TOKEN) String token,
                                                                   @Query(LANG) Language lang);

    /**
     * permission is a single integer for the whole item, unlike the per-friend flags set on the
     * allowed path.
     */
    @Multipart
    @POST("api/v1/{type}/{pid}/permission")
    Observable<Response> setContentPermission(@Path("type") ProductType type,
                                              @Path("pid") int pid,
                                              @Query(TOKEN) String token,
                                              @Query(LANG) Language lang,
                                              @Part("permission") int permission);

    /**
     * The token and uid go as form parts, not query parameters, and no lang is sent. timestamp is
     * a primitive long and always present, while a null uid is skipped.
     */
    @Multipart
    @POST("api/v1/app_log")
    Observable<Response> appLog(@Part(TOKEN) String token, @Part("uid") Integer uid,
                                @Part("api_path") String requestUrl,
                                @Part("os_version") String osVersion,
                                @Part("app_version") String appVersion,
                                @Part("device_model") String deviceModel,
                                @Part("content") String log,
                                @Part("timestamp") long timestamp);

    @GET("api/v1/stores/{id}")
    Observable<InShopResponse> getInShop(@Path("id") int id,
                                         @Query(TOKEN) String token,
                                         @Query(LANG) Language lang);

    /**
     * The store list is wrapped in the generic PaginationResponse.
     */
    @GET("api/v1/stores")
    Observable<PaginationResponse<InShop>> getInShops(@Query(TOKEN) String token, @Query(LANG) Language lang, @Query(PAGE) int page, @Query(PER_PAGE) int perPage);

    /**
     * Uses the same login path as login but sends an openid part instead of device_id, and gets
     * the same LoginResponse type back.
     */
    @Multipart
    @POST("api/v1/users/login")
    Observable<LoginResponse> loginWeixin(@Part("account") String account,
                                          @Part("password") String password,
                                          @Part("auth_provider") String auth_provider,
                                          @Part("openid") String openid,
                                          @Query(LANG) Language lang);

    /**
     * The search text goes under the name s, while search and getPublishers use q.
     */
    @GET("api/v1/users/search")
    @NonNull
    Observable<SearchUserResponse> searchUser(@Query(TOKEN) String token, @Query(LANG) Language lang,
                                              @Query("s") String query);

    /**
     * type and id name the target in the form body, whereas the comment methods name it in the
     * path.
     */
    @Multipart
    @POST("api/v1/like")
    Observable<LikeResponse> toggleLike(@Query(TOKEN) String token, @Query(LANG) Language lang,
                                        @Part("type") String type, @Part("id") int id);

    @GET("api/v1/scores/{score_id}/courses/{course_id}/recommendations")
    Observable<PaginationResponse<JSON.Product>> getRecommendations(@Path(SCORE_ID) int score_id,
                                                                    @Path("course_id") int course_id,
                                                                    @Query(TOKEN) String token, @Query(LANG) Language lang,
                                                                    @Query(PAGE) int page, @Query(PER_PAGE) int perPage);

    /**
     * type is a raw string filter and every other filter is a boxed Integer that is omitted when
     * null; isCharity goes out as is_charity.
     */
    @GET("api/v1/scores")
    @NonNull
    Observable<PaginationResponse<Score>> getScores(@Query(TOKEN) String token, @Query(LANG) Language lang,
                                                    @Query("type") String type,
                                                    @Query("motivation") Integer motivation,
                                                    @Query("genre") Integer genre,
                                                    @Query("instrument") Integer instrument,
                                                    @Query(PAGE) Integer page,
                                                    @Query(PER_PAGE) Integer perPage,
                                                    @Query("sort") String sort,
                                                    @Query("is_charity") Integer isCharity);

}
