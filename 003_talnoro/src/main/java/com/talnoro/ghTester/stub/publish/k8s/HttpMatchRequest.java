/*
 * Writes one HTTP match entry. Its port can be emitted as a real field or as a commented-out
 * 'port: N' line, and it can add a nested headers match on the x-rit-no-proxy header.
 */
package com.talnoro.ghTester.stub.publish.k8s;

import java.util.Optional;

public class HttpMatchRequest extends K8sObjectSpec {

	private Optional<Integer> port = Optional.empty();
	private boolean portAsComment;
	private boolean matchPassthrough;

	public HttpMatchRequest withPort(int port, boolean asComment) {
		this.port = Optional.of(port);
		this.portAsComment = asComment;
		return this;
	}

	public HttpMatchRequest withPassthroughMatch() {
		this.matchPassthrough = true;
		return this;
	}

	@Override
	public void write(YamlBuilder writer) {

		writer.startObject();
		{
			this.port.ifPresent(p -> {

				if (this.portAsComment) {
					// For port 8080 this writes the comment text 'port: 8080', so the match has no
					// port field at all.
					writer.withComment(new StringBuilder("port: ").append(p).toString());
				} else {
					writer.with("port", p);
				}
			});

			if (matchPassthrough) {
				writer.startObjectWithField("headers");
				{
					writer.startObjectWithField("x-rit-no-proxy");
					{
						writer.with("exact", "");
					}
					writer.endObject();
				}
				writer.endObject();
			}
		}
		writer.endObject();
	}
}
