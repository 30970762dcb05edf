/*
 * Sends events to Sentry: either a plain message, or an exception whose message is rebuilt from
 * the HTTP details when the throwable is a Retrofit HttpException. Both paths tag the event Debug
 * or Release from CommonUtils.isDevBuild, add the NetworkStatusDesc extra, let
 * SentryEventHelper.apply adjust the builder, and hand the built event to SentryCapture.
 */
package com.zhuge;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.obterex.fun.funbase.model.HttpResult;

import io.sentry.event.Event;
import io.sentry.event.EventBuilder;
import io.sentry.event.interfaces.ExceptionInterface;

import java.net.URL;

import retrofit2.HttpException;

public class ErrorReporter {

    public static void reportMessage(Context context, String message) {
        SentryEventHelper eventHelper = new SentryEventHelper(context);
        EventBuilder eventBuilder = new EventBuilder()
                .withMessage(message)
                .withEnvironment(CommonUtils.isDevBuild() ? "Debug" : "Release")
                .withExtra("NetworkStatusDesc", NetworkUtils.getNetworkStatusDesc(context.getApplicationContext()));

        eventHelper.apply(eventBuilder);
        SentryCapture.capture(eventBuilder.build());

    }

    public static void reportException(Context context, Throwable throwable) {
        String errorJson = buildHttpErrorJson(throwable);
        // Undoes the Uri.encode that buildHttpErrorJson applied to the response body, working
        // across the whole JSON text.
        errorJson = Uri.decode(errorJson);

        final SentryEventHelper eventHelper = new SentryEventHelper(context);
        // The message is the decoded HTTP JSON, or the throwable's own message when that JSON is
        // empty, as for any non-HTTP throwable; the ExceptionInterface attaches the exception
        // itself.
        EventBuilder eventBuilder = new EventBuilder()
                .withEnvironment(CommonUtils.isDevBuild() ? "Debug" : "Release")
                .withMessage(TextUtils.isEmpty(errorJson) ? throwable.getMessage() : errorJson)
                .withLevel(Event.Level.ERROR)
                .withSentryInterface(new ExceptionInterface(throwable)).withExtra("NetworkStatusDesc", NetworkUtils.getNetworkStatusDesc(context.getApplicationContext()));

        eventHelper.apply(eventBuilder);
        SentryCapture.capture(eventBuilder.build());

    }

    private static String buildHttpErrorJson(Throwable throwable) {
        // The casts throw ClassCastException for anything that is not an HttpException, and the
        // catch turns that, or any missing response part, into an empty string.
        try {
            HttpResult result = new HttpResult();
            result.setCode(((HttpException) throwable).code());
            result.setMessage(throwable.getMessage());

            ErrorDetail detail = new ErrorDetail();
            detail.url = ((HttpException) throwable).response().raw().request().url().url();
            detail.body = Uri.encode(String.valueOf(((HttpException) throwable).response().body()));
            result.setData(detail);

            return JsonUtils.toJsonOrNull(result);
        } catch (Exception e) {
            return "";
        }
    }

    private static class ErrorDetail {
        public URL url;
        public String body;
    }

}
