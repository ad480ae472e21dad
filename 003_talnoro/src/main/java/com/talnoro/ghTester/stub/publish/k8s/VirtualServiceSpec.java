/*
 * Builds the spec of a virtual service for one host and writes it as YAML through a YamlBuilder.
 * Rules pairing a match with a route are added through withRule, and an optional fallback route
 * through withDefaultRoute; both return this for chaining. write emits the hosts list first, then
 * each rule under an "http" array in insertion order, then the default entry last, with its
 * optional comment line.
 */
package com.talnoro.ghTester.stub.publish.k8s;

import com.talnoro.utils.PairValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class VirtualServiceSpec extends K8sObjectSpec {

    private final String host;
    /**
     * Kept in insertion order with duplicates allowed; write emits them in this order, ahead of
     * the default route.
     */
    private final List<PairValue<HttpMatchRequest, HttpRoute>> rules = new ArrayList<>();
    private Optional<HttpRoute> defaultRoute = Optional.empty();
    /**
     * Set only by withDefaultRoute and read only when defaultRoute is present.
     */
    private Optional<String> comment;

    public VirtualServiceSpec(String host) {
        this.host = host;
    }

    public VirtualServiceSpec withRule(HttpMatchRequest match, HttpRoute route) {
        rules.add(PairValue.of(match, route));
        return this;
    }

    /**
     * A second call replaces both the route and the comment. A null comment just omits the comment
     * line, while Optional.of rejects a null route with a NullPointerException.
     */
    public VirtualServiceSpec withDefaultRoute(HttpRoute route, String comment) {
        this.comment = Optional.ofNullable(comment);
        defaultRoute = Optional.of(route);
        return this;
    }

    @Override
    public void write(YamlBuilder writer) {
        writer.startObject();

        writeHostsList(writer);

        writer.startArrayField("http");

        for(PairValue<HttpMatchRequest, HttpRoute> rule : rules) {
            writer.startObject();

            writer.startArrayField("match");
            rule.getFirst().write(writer);
            writer.endArray();

            writer.startArrayField("route");
            rule.getSecond().write(writer);
            writer.endArray();

            writer.endObject();
        }

        // Written after every rule, so it is always the last entry of the http array; its comment
        // goes inside the entry's object, before the route field.
        defaultRoute.ifPresent(r -> {
            writer.startObject();
            comment.ifPresent(writer::withComment);
            writer.startArrayField("route");
            r.write(writer);
            writer.endArray();
            writer.endObject();

        });

        writer.endArray();
        writer.endObject();
    }

    private void writeHostsList(YamlBuilder writer) {
        // Wrapped in a one-element set so hosts is emitted as a YAML list.
        writer.with("hosts", Collections.singleton(host));
    }

    public static class HttpRoute extends K8sObjectSpec {
        private final String host;
        private final int port;

        public HttpRoute(String host, int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public void write(YamlBuilder writer) {
            writer.startObject();
            writer.startObjectWithField("destination");
            writer.with("host", host);
            writer.startObjectWithField("port");
            writer.with("number", port);
            writer.endObject();
            writer.endObject();
            writer.endObject();
        }
    }

}
