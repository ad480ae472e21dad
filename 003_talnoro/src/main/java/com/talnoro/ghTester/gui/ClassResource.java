/*
 * Represents class files from the project's application model as editable resources that hold no
 * state of their own: save, restore, serialise and deserialise do nothing, and both create
 * overloads return a fresh instance. The inner viewer does the real work in its constructor. It
 * reads the resource's path and turns a path under "Classes" into a binary class name. It then
 * loads that class through the class loader of a registered function and fills a panel with the
 * class name, superclass and directly declared interfaces. Any failure puts a message in place of
 * the body.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.expressions.Function;
import com.talnoro.ghTester.expressions.FunctionExtensionPointRegistry;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class ClassResource extends AbstractEditableResource {

    public ClassResource(Project project) {
        super(project);
    }

    /**
     * Type key returned by getType for every instance.
     */
    public static final String TEMPLATE_TYPE = "class_resource";

    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }

    @Override
    public void saveResourceState(Config config) {

    }

    @Override
    public void restoreResourceState(Config config, ResourceDeserialisationContext context) {

    }

    @Override
    public EditableResource create(Project project) {
        return new ClassResource(project);
    }
    
    
    @Override
    public EditableResource create(Project project, Config config, ResourceDeserialisationContext resourceDeserialisationContext) {
        // Config and context are ignored because there is no state to restore.
        return create(project);
    }

    /**
     * Writes nothing, because the viewer rebuilds everything from the resource ID and project.
     */
    @Override
    public void serialise(OutputStream stream) throws IOException {
    }

    public void deserialise(InputStream stream) throws IOException {
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public boolean isUserCreatable() {
        return false;
    }

    @Override
    public ResourceViewer getResourceViewer() {
        // Each call makes a new viewer, and so a new panel and a new class load.
        return new ClassViewer(this);
    }

    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    private class ClassViewer extends AbstractResourceViewer<ClassResource> {
        /**
         * Root panel with the header in NORTH and, in CENTER, either the class details, the
         * non-class message or the error message.
         */
        private JPanel m_mainPanel;

        public ClassViewer(ClassResource resource) {
            super(resource);
            // Must run in the constructor, because getComponent only returns m_mainPanel.
            X_setupPanel();
        }

        private void X_setupPanel() {
            m_mainPanel = new JPanel(new BorderLayout());
            m_mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            // The header is added before the try, so the display path still shows when the class
            // lookup fails.
            JPanel headerPanel = X_getHeaderPanel();
            m_mainPanel.add(headerPanel, BorderLayout.NORTH);

            Class selectedClass;
            try {
                // Resolves the resource ID to its application-model path; an exception here is
                // reported by the catch below.
                String uriPath = ApplicationModelPathUtils.getPathForID(ClassResource.this.getID(), ClassResource.this.getProject().getApplicationModel());
                // Only paths under "Classes" are treated as loadable classes; any other path gets
                // the message panel in the else branch.
                if (uriPath.startsWith("Classes")) {
                    // Strip the "Classes/" prefix and ".class" suffix to get the class name
                    String className = uriPath.substring(8, uriPath.length() - 6);
                    // For example "Classes/com/example/Foo.class" becomes "com/example/Foo" and
                    // then "com.example.Foo", the binary name loadClass expects; "Outer$Inner"
                    // forms keep their "$".
                    className = className.replace('/', '.');
                    // Stays null if the registry holds no functions, since the loop body never
                    // runs.
                    selectedClass = null;
                    Iterator<Function> funcs = FunctionExtensionPointRegistry.getInstance().getFunctions().iterator();
                    while (funcs.hasNext()) {
                        ClassLoader cl = funcs.next().getClass().getClassLoader();
                        // Uses the first function whose loader differs from the system class
                        // loader, or the last function's loader if every one uses the system
                        // loader. With loaders [system, L1, L2] the class loads through L1; with
                        // [system, system] it loads through the system loader.
                        if (cl != ClassLoader.getSystemClassLoader() || !funcs.hasNext()) {
                            // A missing class throws ClassNotFoundException, which the Exception
                            // catch turns into the error panel.
                            selectedClass = cl.loadClass(className);
                            break;
                        }
                    }

                    JPanel bodyPanel = new JPanel(new BorderLayout());
                    bodyPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.ClassResource_classDetils));

                    JPanel classInfoPanel = new JPanel(new GridBagLayout());
                    classInfoPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                    // One constraints object is reused for every cell, so gridx, gridy and weightx
                    // are reset by hand before each row.
                    GridBagConstraints gbc = new GridBagConstraints();
                    gbc.anchor = GridBagConstraints.NORTHWEST;
                    gbc.fill = GridBagConstraints.BOTH;
                    gbc.gridheight = 1;
                    gbc.gridwidth = 1;
                    gbc.gridx = 0;
                    gbc.gridy = 0;
                    classInfoPanel.add(new JLabel(GHMessages.ClassResource_className), gbc);
                    gbc.gridx += gbc.gridwidth;
                    classInfoPanel.add(Box.createHorizontalStrut(5), gbc);
                    gbc.gridx += gbc.gridwidth;
                    // Only the text-field column gets weightx 1, so it takes all extra width while
                    // the label and strut keep their preferred size.
                    gbc.weightx = 1;
                    JTextField classField = new JTextField(selectedClass.getName());
                    classField.setEditable(false);
                    classInfoPanel.add(classField, gbc);
                    gbc.gridx = 0;
                    gbc.gridy = 1;
                    // Row 1 is only a 5-pixel vertical gap, and weight returns to 0 so the spacer
                    // does not stretch.
                    gbc.weightx = 0;
                    classInfoPanel.add(Box.createVerticalStrut(5), gbc);
                    gbc.gridx = 0;
                    gbc.gridy = 2;
                    gbc.weightx = 0;
                    classInfoPanel.add(new JLabel(GHMessages.ClassResource_superClass), gbc);
                    gbc.gridx += gbc.gridwidth;
                    classInfoPanel.add(Box.createHorizontalStrut(5), gbc);
                    gbc.gridx += gbc.gridwidth;
                    gbc.weightx = 1;
                    Class superClass = selectedClass.getSuperclass();
                    // Stays empty when getSuperclass returns null, as it does for interfaces,
                    // primitive types and Object.
                    String superClassName = "";
                    if (superClass != null) {
                        superClassName = superClass.getName();
                    }
                    JTextField superField = new JTextField(superClassName);
                    superField.setEditable(false);
                    classInfoPanel.add(superField, gbc);

                    JPanel interfacePanel = new JPanel(new BorderLayout());
                    interfacePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                    interfacePanel.add(new JLabel(MessageFormat.format(GHMessages.ClassResource_implemetedInterfaces, new Object[] { selectedClass.getName() })),
                            BorderLayout.NORTH);
                    DefaultListModel model = new DefaultListModel();
                    JList list = new JList(model);
                    // getInterfaces gives only the directly declared interfaces, in declaration
                    // order, and not those inherited from superclasses.
                    Class[] interfaces = selectedClass.getInterfaces();
                    for (int i = 0; i < interfaces.length; i++) {
                        model.addElement(interfaces[i].getName());
                    }
                    JScrollPane pane = new JScrollPane(list);
                    interfacePanel.add(pane, BorderLayout.CENTER);
                    // The body goes into CENTER only as the final step, so anything that throws
                    // earlier leaves CENTER empty for the error panel.
                    bodyPanel.add(classInfoPanel, BorderLayout.NORTH);
                    bodyPanel.add(interfacePanel, BorderLayout.CENTER);
                    m_mainPanel.add(bodyPanel, BorderLayout.CENTER);

                } else {
                    // Paths outside "Classes" are never loaded; a fixed localized message is shown
                    // instead.
                    JPanel classPanel = new JPanel(new BorderLayout());
                    classPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.ClassResource_classDetails));
                    JLabel label = new JLabel(GHMessages.ClassResource_classFiles, JLabel.CENTER);
                    classPanel.add(label, BorderLayout.NORTH);
                    m_mainPanel.add(classPanel, BorderLayout.CENTER);

                }
            } catch (Exception e) {
                X_updatePanelwithError(e.getMessage());
            } catch (ClassFormatError cfe) {
                X_updatePanelwithError(cfe.getMessage());
            }
        }

        /**
         * Formats the message into the localized template and places it in CENTER, below the
         * header.
         */
        private void X_updatePanelwithError(String message) {
            JPanel errorPanel = new JPanel(new BorderLayout());
            JLabel label = new JLabel(MessageFormat.format(GHMessages.ClassResource_theFollowing, new Object[] { message }));
            errorPanel.add(label, BorderLayout.NORTH);
            m_mainPanel.add(errorPanel, BorderLayout.CENTER);
        }

        /**
         * Builds one row: a label, a 5-pixel strut, and a read-only field with the resource's
         * display path that takes all extra width.
         */
        private JPanel X_getHeaderPanel() {
            JPanel headerPanel = new JPanel(new GridBagLayout());
            headerPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.gridx = 0;
            gbc.gridy = 0;
            headerPanel.add(new JLabel(GHMessages.ClassResource_classFile), gbc);
            gbc.gridx += gbc.gridwidth;
            headerPanel.add(Box.createHorizontalStrut(5), gbc);
            gbc.gridx += gbc.gridwidth;
            gbc.weightx = 1;
            JTextField field = new JTextField(ApplicationModelPathUtils.getDisplayPathForID(ClassResource.this.getID(), ClassResource.this.getProject().getApplicationModel()));
            field.setEditable(false);
            headerPanel.add(field, gbc);
            return headerPanel;
        }

        @Override
        protected JComponent getComponent(Component parent) {
            // Returns the panel built in the constructor and does not use the parent argument.
            return m_mainPanel;
        }
    }
}
