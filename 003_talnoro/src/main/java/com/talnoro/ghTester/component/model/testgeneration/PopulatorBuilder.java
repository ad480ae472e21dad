/*
 * Collects the inputs for test generation through chained setters, then build picks the populator
 * for the source's exchange type. The type and project are fixed at construction from the
 * Recordable. The other fields are package-private so classes in this package can read them. For
 * OUT_ONLY, endSettings and endProps also set the start values, and build hands that populator a
 * clone whose start message is rewritten as subscribe messages.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.Envelopes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.adhocmonitor.AdhocMonitorResource;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.GenerateTestAction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.SimpleTestActionPopulator;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

public final class PopulatorBuilder implements Cloneable {

    private final MEPType type;

    final Project project;

    private final Provider<Recordable> recordable;

    Component parent;

    MessageFieldNodeSettings startSettings;

    MessageFieldNodeSettings endSettings;

    SchemaProperties startProps;

    SchemaProperties endProps;

    Envelope<MessageFieldNode> start;

    /**
     * Starts as an empty list, and endConfiguration turns null into an empty list, so this field
     * is not null after either.
     */
    List<Envelope<MessageFieldNode>> end = Collections.emptyList();

    SchemaProvider schemaProvider;

    StubPopulationStrategy stubPopulationStrategy;

    private boolean generateContractTests;
	private boolean generateStubs;

    /**
     * Reads the exchange type and project from the Recordable once and holds the Recordable
     * through a provider that build queries later.
     */
    public PopulatorBuilder(final Recordable recordable) {
        this(recordable.getProperties().getMEPType(), recordable.getProject(), Providers.of(recordable));
    }

    private PopulatorBuilder(final MEPType type, final Project project, final Provider<Recordable> recordable) {
        super();

        if (type == null || project == null || recordable == null) {
            throw new IllegalArgumentException("cannot construct a PopulatorBuilder will null arguments.");
        }

        this.type = type;
        this.project = project;
        this.recordable = recordable;

        // Defaults to the project's schema provider; schemaProvider(...) can replace it.
        this.schemaProvider = project.getSchemaProvider();
    }

    public PopulatorBuilder parent(final Component parent) {
        this.parent = parent;
        return this;
    }

    public PopulatorBuilder startSettings(final MessageFieldNodeSettings settings) {
        this.startSettings = settings;
        return this;
    }

    public PopulatorBuilder startProps(final SchemaProperties props) {
        this.startProps = props;
        return this;
    }

    public PopulatorBuilder startConfiguration(final Envelope<MessageFieldNode> message) {
        this.start = message;
        return this;
    }

    /**
     * Order matters for OUT_ONLY: this overwrites any earlier startSettings call, and a later
     * startSettings call overrides this one on the start side only.
     */
    public PopulatorBuilder endSettings(final MessageFieldNodeSettings settings) {
        // for OUT_ONLY operations the end settings are also used as the start settings
        if (this.type == MEPType.OUT_ONLY) {
            startSettings(settings);
        }
        this.endSettings = settings;
        return this;
    }

    /**
     * The same ordering rule as endSettings applies to startProps.
     */
    public PopulatorBuilder endProps(final SchemaProperties props) {
        // for OUT_ONLY operations the end properties are also used as the start properties
        if (this.type == MEPType.OUT_ONLY) {
            startProps(props);
        }
        this.endProps = props;
        return this;
    }

    public PopulatorBuilder endConfiguration(List<Envelope<MessageFieldNode>> message) {
        if (message == null) {
            message = Collections.<Envelope<MessageFieldNode>> emptyList();
        }

        this.end = message;
        return this;
    }

    public PopulatorBuilder stubPopulationStrategy(final StubPopulationStrategy stubPopulationStrategy) {
        this.stubPopulationStrategy = stubPopulationStrategy;
        return this;
    }

    /**
     * Object.clone is shallow, so the copy shares the start envelope, the end list and the
     * settings objects. Reassigning a field on the copy does not affect this builder.
     */
    @Override
    public PopulatorBuilder clone() {
        try {
            return (PopulatorBuilder) super.clone();

        } catch (final CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable.
            throw new AssertionError();
        }
    }

    /**
     * Return an appropriate instance of {@link MessageActionPopulator} for the
     * {@link MEPType} of this builder.
     * 
     * @return an appropriate instance of MessageActionPopulator .
     */
    public MessageActionPopulator build() {
        final Recordable eventSource = this.recordable.get();
        // Only these three source kinds get a type-specific populator. Any other source, and any
        // unlisted type, falls through to SimpleTestActionPopulator.
        if (eventSource instanceof MessagingOperationDefinition || eventSource instanceof AdhocMonitorResource || eventSource instanceof InfrastructureComponentDefinition) {
            switch (this.type) {
            case IN_OUT:
            	
            	// When both flags are set, stubs take precedence over contract tests.
            	if (generateStubs) {
            		return new IN_OUTMessageActionPopulatorWithStubs(this);
            	}
            	
            	if(generateContractTests) {
            		return new IN_OUTMessageActionWithRootValidator(this);
            	}
            	
                return new IN_OUTMessageActionPopulator(this);

            case IN_OUT_PUBLISH:
                return new IN_OUT_PUBLISHMessageActionPopulator(this);

            case IN_ONLY:
                return new IN_ONLYMessageActionPopulator(this);

            case OUT_ONLY:
                // The populator receives a converted copy, so this builder's own start envelope
                // stays unchanged.
                return new OUT_ONLYMessageActionPopulator(X_outOnlyParam(eventSource.getID()));

            default:
            	// this is for unknown MepTypes because we are going to list every known type.
            	break;
            }
        }

        return new SimpleTestActionPopulator(this);
    }

    /**
     * Returns a copy of this builder whose start message is converted into subscribe messages.
     */
    private PopulatorBuilder X_outOnlyParam(final String subscriptionID) {
        // With no start message, the clone is returned as it is.
        final PopulatorBuilder ret = this.clone();
        final Project project = this.project;

        if (this.start != null) {
            // Header and body are converted separately with the same subscription ID, and the
            // original header is passed as context both times.
            final MessageFieldNode subscribeHeader = GenerateTestAction.getSubscribeMessage(subscriptionID, this.start.getHeader(), project, this.start.getHeader());
            final MessageFieldNode subscribeBody = GenerateTestAction.getSubscribeMessage(subscriptionID, this.start.getBody(), project, this.start.getHeader());
            ret.startConfiguration(Envelopes.create(subscribeHeader, subscribeBody));

        }

        return ret;

    }

	/**
	 * Unlike the other setters this returns nothing, so it cannot be chained.
	 */
	public void schemaProvider(SchemaProvider schemaProviderService) {
		this.schemaProvider = schemaProviderService;
	}

	public PopulatorBuilder generateContractTests(boolean b) {
		this.generateContractTests = b;
		return this;
	}

	public PopulatorBuilder stubs(boolean b) {
		this.generateStubs = b;
		return this;
	}
}
