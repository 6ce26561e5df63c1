/*
 * Tests the app's request actions end to end: each test builds an action, runs it through run(),
 * and reads either the parsed model or the error that reached the UI callback. Results come from
 * the server the base class provides, or from a throwaway HttpServer that returns HTTP errors and
 * odd bodies. The throwaway server is reached by pointing the vivi.server property at it. That
 * property is never restored, so the last check in that test depends on it still naming a stopped
 * server.
 */
package com.talrotix.vivi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.CommonObjectAction;
import com.talrotix.vivi.actions.CommonPaginationAction;
import com.talrotix.vivi.actions.JSONObjectAction;
import com.talrotix.vivi.model.Course;
import com.talrotix.vivi.model.Pagination;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The app's AbstractAction against the server replacement: parsing, refusals and HTTP errors.
 */
public class ActionsTest extends ServerTestBase {

    /** Runs an action to its end and hands back what reached its UI callback. */
    private static <T> Object[] run(AbstractAction<T> action) {
        // Slot 0 receives the success result and slot 1 the error, so a caller can tell which
        // callback fired. A success whose result is null leaves both slots empty.
        final Object[] outcome = new Object[2];
        action.execute(new AbstractAction.UICallBack<T>() {
            @Override
            public void onSuccess(T result, AbstractAction.ActionResult respResult) {
                outcome[0] = result;
            }

            @Override
            public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult<T> respResult) {
                outcome[1] = error;
            }
        });
        // The slots are read only after settle() returns, so the tests rely on the callbacks
        // having run by then.
        settle();
        return outcome;
    }

    /**
     * Fails the test unless only onFailure fired, then hands back its error so the caller can
     * check its code or message.
     */
    private static AbstractAction.ActionError error(Object[] outcome) {
        assertNull("expected a failure", outcome[0]);
        assertNotNull("no callback ran", outcome[1]);
        return (AbstractAction.ActionError) outcome[1];
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pagedListAndObjectCallsParseIntoModels() {
        Map<String, String> params = new HashMap<>();
        params.put("is_free", "1");
        // is_free=1 with page 1 and size 2 must return one or two courses, and each must have
        // price "0". The size bound shows that the size argument reached the server.
        Pagination<Course> page = (Pagination<Course>) run(new CommonPaginationAction<>(app(), 1, 2,
                "https://www.viviks.com/lmk_hk3b1kskn/Course/index", params, Course.class))[0];
        assertTrue(page.getItems().size() > 0 && page.getItems().size() <= 2);
        assertTrue(page.getTotal() >= page.getItems().size());
        for (Course course : page.getItems()) {
            assertEquals("0", course.getPrice());
        }

        // The view call is keyed by the first listed course's id, so its name must match the list
        // entry and its chapters must be filled in.
        Map<String, String> viewParams = Collections.singletonMap("cid", page.getItems().get(0).getId());
        Course course = (Course) run(new CommonObjectAction<>(app(),
                "https://www.viviks.com/lmk_hk3b1kskn/Course/view", viewParams, Course.class))[0];
        assertEquals(page.getItems().get(0).getName(), course.getName());
        assertFalse(course.getChapters().isEmpty());
    }

    @Test
    public void refusalReachesOnFailureWithTheServersMessage() {
        Map<String, String> params = new HashMap<>();
        params.put("account", "13800000001");
        params.put("password", "wrong");
        AbstractAction.ActionError error = error(run(new JSONObjectAction(app(),
                "https://www.viviks.com/lmk_hk3b1kskn/User/login", params)));
        assertEquals(AbstractAction.ErrorCode.APPLICATOIN_ERROR, error.getError());
        assertFalse(error.getMessage().isEmpty());
    }

    @Test
    public void httpErrorsOddRepliesAndAnUnreachableServerFail() throws Exception {
        // Binding to port 0 lets the system pick a free port; getAddress().getPort() later gives
        // the real one.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The reply body is built for every path but written only for the two paths that
            // answer 200. Paths ending in "array" get a JSON array where an object is expected,
            // and paths ending in "nulls" get an object whose img is null.
            byte[] reply = (path.endsWith("array") ? "[{\"code\":0,\"body\":{}}]"
                    : "{\"code\":0,\"msg\":\"\",\"body\":{\"img\":null,\"name\":\"会计\"}}").getBytes("UTF-8");
            if (path.endsWith("array") || path.endsWith("nulls")) {
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
            } else {
                // A length of -1 sends the status with no body. "missing" gets 404, which the test
                // maps to INVALID_REQUEST, and any other path gets 500, mapped to SERVER_ERROR.
                exchange.sendResponseHeaders(path.endsWith("missing") ? 404 : 500, -1);
            }
            exchange.close();
        });
        broken.start();
        String base = "http://127.0.0.1:" + broken.getAddress().getPort();
        try {
            // The requests below name the app's usual host, yet must reach this local server, so
            // the test relies on the app sending them to the vivi.server address with the path
            // kept.
            System.setProperty("vivi.server", base);
            assertEquals(AbstractAction.ErrorCode.INVALID_REQUEST, error(run(new JSONObjectAction(app(),
                    "https://www.viviks.com/missing", null))).getError());
            assertEquals(AbstractAction.ErrorCode.SERVER_ERROR, error(run(new JSONObjectAction(app(),
                    "https://www.viviks.com/broken", null))).getError());
            assertEquals(AbstractAction.ErrorCode.INVALID_RESPONSE, error(run(new JSONObjectAction(app(),
                    "https://www.viviks.com/array", null))).getError());
            // a null field is dropped; with verification on, a reply without its signature fails it
            JSONObject body = (JSONObject) run(new JSONObjectAction(app(), "https://www.viviks.com/nulls", null))[0];
            // The body had img and name, and only name survives, so the test expects a null field
            // to be left out of the parsed object.
            assertEquals("{\"name\":\"会计\"}", body.toString());
            JSONObjectAction verified = new JSONObjectAction(app(), "https://www.viviks.com/nulls", null);
            // The same reply that parsed fine above must now fail with SECURITY_ERROR once
            // verification is switched on.
            verified.setSecurity(true);
            assertEquals(AbstractAction.ErrorCode.SECURITY_ERROR, error(run(verified)).getError());
        } finally {
            broken.stop(0);
        }
        // The port is closed now: nothing answers there.
        AbstractAction.ActionError error = error(run(new JSONObjectAction(app(),
                "https://www.viviks.com/lmk_hk3b1kskn/Course/index", null)));
        // vivi.server still names the stopped server, so this request meets a closed port and must
        // fail with the app's network_error text.
        assertEquals(app().getString(R.string.network_error), error.getMessage());
    }

    @Test
    public void nestedParamsReachTheServerIntact() throws Exception {
        login();
        Map<String, List<String>> order = new HashMap<>();
        order.put("course", Arrays.asList("1"));
        order.put("papers", Arrays.asList("1", "2"));
        Map<String, Object> params = new HashMap<>();
        // order maps each kind of item to a list of ids, and the test sends it as a nested value
        // so that both ids under papers must arrive.
        params.put("uid", app().getUser_2().getId());
        params.put("order", order);
        JSONObject body = (JSONObject) run(new JSONObjectAction(app(),
                "https://www.learning-shop.example/lmk_hk3b1kskn/Orders/step1", params))[0];
        // course 1 (19.90) + paper 1 (9.90) + free paper 2: every id of both kinds was priced
        assertEquals(1990 + 990, body.getInt("total_price"));
    }
}
