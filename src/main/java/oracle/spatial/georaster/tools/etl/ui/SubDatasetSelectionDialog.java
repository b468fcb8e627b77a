/*
 * Modal dialog that lists the subdatasets of a raster dataset and lets the user pick one, with an
 * optional "Apply to all" choice. The constructor builds the layout, centers the dialog over the
 * parent's window, fills the list and then shows it. Because the dialog is modal, the constructor
 * returns only after OK, Cancel or closing hides it, and the caller then reads getSelectedItem and
 * getApplyToAllSelection from the object.
 */
package oracle.spatial.georaster.tools.etl.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.text.PlainDocument;

import oracle.spatial.georaster.tools.messages.Messages;

public class SubDatasetSelectionDialog extends JDialog
{
  /**
   * Starts true, so a dialog closed from its title bar reports no selection; only OK sets it to
   * false.
   */
  private boolean cancel = true;
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JPanel headerMessagePanel = new JPanel();
  private JScrollPane selectionScrollPane = new JScrollPane();
  private GridBagLayout gridBagLayout2 = new GridBagLayout();
  private JList subdatasetList = new JList();
  private JPanel applyToAllPanel = new JPanel();
  private JPanel confirmCancelPanel = new JPanel();
  private GridBagLayout gridBagLayout4 = new GridBagLayout();
  private JButton okButton = new JButton();
  private JButton cancelButton = new JButton();
  private JRadioButton applyToAllRadioButton = new JRadioButton();
  private JTextArea messageTextArea = new JTextArea();

  /**
   * subdatasets holds id and description strings in alternating order; sourceDirIsVisible decides
   * whether the Apply to all panel is shown.
   */
  public SubDatasetSelectionDialog(JComponent parent, String datasetName, Vector subdatasets, boolean sourceDirIsVisible)
  {
    super((JDialog)null, "Subdatasets", true);
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // The parent's enclosing Frame or Dialog is the reference: with that window at x 100 and 800
    // wide, and this dialog 422 wide from jbInit, the left edge is 100 + 400 - 211 = 289.
    final Window w = getWindowForComponent(parent);
    // Center the dialog in the center of the application window
    this.setBounds(w.getX() + w.getWidth()/2 - this.getWidth() /2,
                    w.getY() + w.getHeight()/2 - this.getHeight() /2,
                    this.getWidth(),
                    this.getHeight());

    this.messageTextArea.setLineWrap(true);
    // The localized message is a format string into which the dataset name is inserted.
    this.messageTextArea.setText(String.format(Messages.get("SelectSubDataset"),datasetName));

    loadSubDatasetList(subdatasets);
    this.applyToAllPanel.setVisible(sourceDirIsVisible);
    // Blocks here until OK, Cancel or closing hides the modal dialog.
    this.setVisible(true);
  }
  
  /**
   * Walks up the parent chain, one call per level, until it reaches a Frame or Dialog and returns
   * it as the window.
   */
  static Window getWindowForComponent(Component parent) {
    if (!(parent instanceof Frame) && !(parent instanceof Dialog))
        return getWindowForComponent(parent.getParent());
    return (Window)parent;
   }

  private void jbInit() throws Exception
  {
    // Fixed size that the centering in the constructor relies on; the grid rows below are 0
    // message, 1 list, 2 apply-to-all, 3 buttons.
    this.setSize(new Dimension(422, 294));
    this.getContentPane().setLayout(null);
    this.getContentPane().setLayout(gridBagLayout1);
    headerMessagePanel.setLayout(gridBagLayout2);
    selectionScrollPane.setBorder(BorderFactory.createTitledBorder("Subdatasets"));
    subdatasetList.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    subdatasetList.setVisibleRowCount(5);
    applyToAllPanel.setLayout(gridBagLayout4);
    okButton.setText("OK");
    okButton.addActionListener(new java.awt.event.ActionListener()
    {

        public void actionPerformed(ActionEvent e)
        {
            okButton_actionPerformed(e);
        }
    });
    cancelButton.setText("CANCEL");
    cancelButton.addActionListener(new java.awt.event.ActionListener()
    {

        public void actionPerformed(ActionEvent e)
        {
            cancelButton_actionPerformed(e);
        }
    });
    applyToAllRadioButton.setText("Apply to all");
    messageTextArea.setEditable(false);
    messageTextArea.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    messageTextArea.setRows(2);
    // Disabled but with black disabled text, so the message reads like a label and can be neither
    // edited nor focused.
    messageTextArea.setEnabled(false);
    messageTextArea.setDisabledTextColor(Color.black);
    messageTextArea.setColumns(1);
    headerMessagePanel.add(messageTextArea, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
    this.add(headerMessagePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    selectionScrollPane.getViewport().add(subdatasetList, new GridBagConstraints(0, 0, 0, 0, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    this.add(selectionScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
    applyToAllPanel.add(applyToAllRadioButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    this.getContentPane().add(applyToAllPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    confirmCancelPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    confirmCancelPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    this.getContentPane().add(confirmCancelPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    // Replacing the document leaves the area empty; the constructor sets the message only after
    // jbInit, so the text lands in this new document.
    messageTextArea.setDocument(new PlainDocument());
  }

  public int getSelectedItem()
  {
     // Cancelled or closed gives -1; after OK, JList's selected index is returned, which is also
     // -1 when nothing was picked, and index k matches elements 2k and 2k+1 of the subdatasets
     // vector.
     if(cancel)
     {
       return -1;
     }
     return this.subdatasetList.getSelectedIndex();
  }

  public Boolean getApplyToAllSelection()
  {
    return this.applyToAllRadioButton.isSelected();
  }

  private void okButton_actionPerformed(ActionEvent e)
  {
    cancel = false;
    this.setVisible(false);
  }

  private void cancelButton_actionPerformed(ActionEvent e)
  {
    cancel = true;
    this.setVisible(false);
  }

  private void loadSubDatasetList(Vector subdatasets)
  {
    // An empty vector leaves the list with its default empty model.
    if(subdatasets.size() ==0)
    {
      return;
    }
    DefaultListModel listModel = new DefaultListModel();
    // Entries come in pairs: an id followed by a "key=description" string
    Enumeration keys = subdatasets.elements();
    while(keys.hasMoreElements())
    {
       // The id is read only to advance past it; only the description reaches the list.
       String id = (String)keys.nextElement();
       String desc = (String)keys.nextElement();
       // Only the text after the first "=" is kept, so "NAME=Band 1" shows as "Band 1"; a
       // description without "=" is shown whole.
       int p = desc.indexOf("=");
       if(p!=-1)
       {
         desc = desc.substring(p+1);
       }
       listModel.addElement(desc);
    }
    this.subdatasetList.setModel(listModel);
    // Single selection, so getSelectedItem reports exactly one index or -1.
    this.subdatasetList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION );
    this.subdatasetList.setVisibleRowCount(10);
    this.subdatasetList.updateUI();
  }
}
