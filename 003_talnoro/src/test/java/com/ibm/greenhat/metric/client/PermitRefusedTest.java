package com.ibm.greenhat.metric.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.greenhat.quota.PriceModel;
import com.talnoro.ghTester.runtime.StubCountingPermitIssuer;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.metric.PermitServerStandIn;

class PermitRefusedTest {

	private static final ResourceRef.Type PROJECT = new ResourceRef.Type("on_prem_project") {
		@Override
		public boolean isChildRequired() {
			return true;
		}
	};
	private static final ResourceRef.Type STUB = new ResourceRef.Type("stub_resource") {
		@Override
		public ResourceRef.Type getRequiredParent() {
			return PROJECT;
		}
	};

	@AfterEach
	void noServer() {
		DefaultSession.setServerBase(null, null);
	}

	private static Tracker tracker(List<WaitHandler.Reason> waits) {
		return DefaultSession.getInstance()
				.newTrackerBuilder(new PriceModel("workbench"), "HTTP", new Metric("rtvs.stub.evt_in"),
						new PaidMetric("rtvs.stub.evt_match"), new ResourceRef(PROJECT, "Project", "p1"),
						new ResourceRef(STUB, "Stub", "s1"))
				.setWaitHandler((permit, reason) -> {
					waits.add(reason);
					// as the stub's handler does: the job ends, which interrupts the issuing action
					Thread.currentThread().interrupt();
				}).build();
	}

	@Test
	void theLicenceServerRefusesAndThePermitIsNeverIssued() throws Exception {
		try (PermitServerStandIn server = new PermitServerStandIn(0)) {
			DefaultSession.setServerBase(server.getBase(), null);
			final List<WaitHandler.Reason> waits = new ArrayList<>();
			final StubCountingPermitIssuer issuer = new StubCountingPermitIssuer(tracker(waits));
			final Permit permit = issuer.newPermit();
			assertThrows(InterruptedException.class, permit::issue);
			assertEquals(List.of(WaitHandler.Reason.LIMITED_REACHED), waits);
			assertEquals(0, issuer.getEventCount());
			assertThrows(IllegalStateException.class, permit::spend);
		} finally {
			Thread.interrupted();
		}
	}

	@Test
	void noPermitWithoutAServer() {
		final Permit permit = tracker(new ArrayList<>()).newPermit();
		assertThrows(ConfigurationException.class, permit::issue);
	}

	@Test
	void aResourcePathMustFollowItsTypes() {
		assertThrows(IllegalArgumentException.class, () -> DefaultSession.getInstance().newTrackerBuilder(
				new PriceModel("workbench"), "HTTP", new Metric("m"), null, new ResourceRef(PROJECT, "Project", "p1")));
		assertThrows(IllegalArgumentException.class, () -> DefaultSession.getInstance().newTrackerBuilder(
				new PriceModel("workbench"), "HTTP", new Metric("m"), null, new ResourceRef(STUB, "Stub", "s1")));
	}
}
