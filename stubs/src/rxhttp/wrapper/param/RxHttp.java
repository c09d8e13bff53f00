// Stand-in for RxHttp (not served by a registry): form and GET requests on OkHttp, answers parsed
// with Gson into Observables (RxJava 3), and file downloads with progress.
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rxhttp.wrapper.entity.Progress;
import rxhttp.wrapper.parse.SimpleParser;

/**
 * Builds a GET or form-POST request and runs it synchronously on OkHttp inside an Observable
 * subscribed on the io scheduler. The body is parsed with Gson or a SimpleParser. A download
 * streams into a ".part" file that is renamed to the destination only once the whole body has been
 * written.
 */
public class RxHttp {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
    private static String baseUrl = "";

    private final String url;
    private final boolean post;
    private final List<String[]> params = new ArrayList<>();
    private final List<String[]> headers = new ArrayList<>();

    private RxHttp(String url, boolean post) {
        this.url = url.startsWith("http://") || url.startsWith("https://") ? url : baseUrl + url;
        this.post = post;
    }

    /** The backend's base URL, for the relative paths the app asks for. */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static RxHttp postForm(String url) {
        return new RxHttp(url, true);
    }

    public static RxHttp get(String url) {
        return new RxHttp(url, false);
    }

    public RxHttp add(String key, Object value) {
        params.add(new String[]{key, String.valueOf(value)});
        return this;
    }

    public RxHttp addHeader(String key, String value) {
        headers.add(new String[]{key, value});
        return this;
    }

    private Response execute() throws IOException {
        Request.Builder request = new Request.Builder();
        HttpUrl httpUrl = HttpUrl.get(url);
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] param : params) form.add(param[0], param[1]);
            request.post(form.build());
        } else {
            HttpUrl.Builder builder = httpUrl.newBuilder();
            for (String[] param : params) builder.addQueryParameter(param[0], param[1]);
            httpUrl = builder.build();
        }
        for (String[] header : headers) request.header(header[0], header[1]);
        Response response = CLIENT.newCall(request.url(httpUrl).build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + httpUrl);
        }
        return response;
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.fromCallable(() -> {
            try (Response response = execute()) {
                return new Gson().fromJson(response.body().charStream(), type);
            }
        }).subscribeOn(Schedulers.io());
    }

    public <T> Observable<T> asParser(SimpleParser<T> parser) {
        return Observable.fromCallable(() -> {
            try (Response response = execute()) {
                return parser.onParse(response);
            }
        }).subscribeOn(Schedulers.io());
    }

    /** Downloads into destPath; progress reaches the consumer on the given scheduler. */
    public Observable<String> asDownload(String destPath, Scheduler scheduler, Consumer<Progress> progressConsumer) {
        return Observable.<Object>create(emitter -> {
            File dest = new File(destPath);
            File part = new File(destPath + ".part");
            dest.getParentFile().mkdirs();
            try (Response response = execute()) {
                ResponseBody body = response.body();
                long total = body.contentLength();
                long done = 0;
                byte[] buffer = new byte[16384];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) emitter.onNext(new Progress((int) (done * 100 / total)));
                    }
                }
                if (!part.renameTo(dest)) throw new IOException("cannot write " + dest);
                emitter.onNext(destPath);
                emitter.onComplete();
            } catch (IOException e) {
                part.delete();
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(scheduler)
                .doOnNext(item -> {
                    if (item instanceof Progress) progressConsumer.accept((Progress) item);
                })
                .filter(item -> item instanceof String).map(item -> (String) item);
    }
}
