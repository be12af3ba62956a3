/*
 * Declares the app's HTTP endpoints for Retrofit, and each call returns an RxJava Observable or
 * Flowable that emits the parsed reply. Methods with a fixed path resolve it against the client's
 * base URL. Methods taking an @Url parameter use the address the caller passes in, so those
 * callers must already hold that address. Query parameters are appended to the request URL, and
 * only uploadData and submitExercise send a request body.
 */
package com.jalrorix.wangxiao.api;

import com.google.gson.JsonObject;
import com.jalrorix.commonlib.model.BaseNetResult;
import com.jalrorix.commonlib.model.OssToken;
import com.jalrorix.wangxiao.bean.AudioDataBody;
import com.jalrorix.wangxiao.bean.ChangeLine;
import com.jalrorix.wangxiao.bean.ClassScore;
import com.jalrorix.wangxiao.bean.ExerciseReview;
import com.jalrorix.wangxiao.bean.MedalInfo;
import com.jalrorix.wangxiao.bean.MedalQueryInfo;
import com.jalrorix.wangxiao.bean.NextLesson;
import com.jalrorix.wangxiao.bean.PkInfo;
import com.jalrorix.wangxiao.bean.ResponseData;
import com.jalrorix.wangxiao.bean.ReviewData;
import com.jalrorix.wangxiao.bean.SaveCaptureResult;
import com.jalrorix.wangxiao.bean.VerifyExercise;
import com.jalrorix.wangxiao.bean.Zuoye;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface Api {

    /**
     * Returns a Flowable rather than an Observable, so callers of this and saveCapture consume a
     * backpressure-aware stream.
     */
    @GET("/vschool/get_oss_utoken")
    Flowable<OssToken> getOssUtoken(@Query("objectKey") String objectKey);

    @POST("/vschool/evaluation_results_upload")
    Observable<BaseNetResult> uploadData(@Body AudioDataBody body);

    /**
     * The whole request address comes from the caller, and a relative value is resolved against
     * the base URL.
     */
    @GET
    Observable<VerifyExercise> getExercises(@Url String url);

    @POST
    Observable<ResponseData> submitExercise(@Url String url, @Body JsonObject json);

    @GET
    Observable<Zuoye> getKehouZuoYe(@Url String urlPath);

    @GET
    Observable<ClassScore> getClassScore(@Url String urlPath);

    @GET
    Observable<ExerciseReview> getExerciseReview(@Url String url);

    @GET("/vschool/save_capture")
    Flowable<SaveCaptureResult> saveCapture(@Query("vs_class_id") long vsClassId, @Query("milesson_item_id") long lessonItemId, @Query("image_dir") String imageDir);

    /**
     * Sends a POST with no body, so score and photo travel only as query parameters added to the
     * given url.
     */
    @POST
    Flowable<SaveCaptureResult> saveFaceCapture(@Url String url, @Query("score") int score, @Query("photo") String imageDir);

    @GET("/api/app/video_route")
    Observable<ChangeLine> getChangeLine();

    @GET
    Observable<PkInfo> getPkInfo(@Url String urlPath);

    @GET
    Observable<NextLesson> getNextLesson(@Url String urlPath);

    @GET
    Observable<ReviewData> getReviewData(@Url String urlPath);

    /**
     * The body is typed Void, so it is not parsed and the caller can inspect only the status code
     * and headers.
     */
    @POST
    Observable<Response<Void>> postEvaluate(@Url String url);

    /**
     * All four values are sent as query strings, and the reply is handed back as a raw JsonObject
     * with no mapping to a bean.
     */
    @GET("/auth/token_fire")
    Observable<JsonObject> requestTokenFire(@Query("action") String action, @Query("token") String token, @Query("user_id") String user_id, @Query("ws_url") String ws_url);

    @GET
    Observable<MedalQueryInfo> getMedals(@Url String url);

    @GET
    Observable<MedalInfo> getMedalInfo(@Url String url);
}
