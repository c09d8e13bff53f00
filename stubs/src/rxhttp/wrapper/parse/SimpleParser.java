// Stand-in for RxHttp (not served by a registry): parses a response body with Gson into the type
// that the subclass names, e.g. `class PolicyParser : SimpleParser<PolicyInfoModel>()`.
package rxhttp.wrapper.parse;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class SimpleParser<T> {
    private final Type type;

    protected SimpleParser() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public T onParse(Response response) throws IOException {
        return new Gson().fromJson(response.body().charStream(), type);
    }
}
