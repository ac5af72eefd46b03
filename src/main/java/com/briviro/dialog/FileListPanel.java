/*
 * Shows a directory listing as rows of ImageButtons, where each entry is a String whose first
 * three non-empty '<'-separated fields are name, size and date. setItems parses every entry and
 * rebuilds all components, packed into chunk panels of name columns, plus size and date columns
 * and clickable header labels when showHeader is on. The name field carries '|' tree prefixes for
 * indent, leading '?' markers for special entries, and trailing characters that mark folders and
 * executables. items, itemLabels, sizeLabels and dateLabels share row indices, and each button's
 * state holds its row. Button events come back to this panel, which keeps selectedIndex and
 * SelectionList in step and reports to single registered listeners through item events and action
 * commands. setScrollPane must come before setItems, and so must loadProperties whenever headers
 * or special entries appear.
 */
package com.briviro.dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Registers itself on every row button for item, action, key, mouse and motion events. Its own
 * add-listener methods keep one listener of each kind and replace any earlier one.
 */
public class FileListPanel extends Panel implements ItemListener, KeyListener, ActionListener,
	MouseListener, MouseMotionListener, ItemSelectable, ItemControl
{
	public String						nameFile;
	/**
	 * Rows per chunk panel in setItems; 1200 entries give chunks of 512, 512 and 176 rows.
	 */
	int									itemsPerPanel		= 512;
	/**
	 * Raw entries in display order; element i is row i in every label vector below.
	 */
	Vector								items				= null;
	/**
	 * Name buttons in row order. sizeLabels and dateLabels are filled only when showHeader was on
	 * at the last setItems.
	 */
	Vector								itemLabels			= null;
	Vector								sizeLabels			= null;
	Vector								dateLabels			= null;

	Image								backgroundImage;
	Image								driveImage			= null;
	Image								floppyImage			= null;
	Image								rootImage			= null;
	Image								folderImage			= null;
	Image								networkImage		= null;

	Image								unknownImage		= null;
	Image								fileImage			= null;
	Image								executableImage		= null;
	Image								jpegImage			= null;
	Image								gifImage			= null;
	Image								bmpImage			= null;

	Image								desktopImage		= null;
	Image								myDocsImage			= null;
	Image								homeImage			= null;

	/**
	 * Set by key presses (shift or left arrow; alt, control or right arrow) and cleared by key
	 * release or by any mouse release; itemStateChanged reads them to choose between range, toggle
	 * and single selection.
	 */
	boolean								shiftPressed;
	boolean								modifierPressed;
	/**
	 * Current row and shift-range anchor, -1 when there is none; selectRange moves it to the
	 * range's last row.
	 */
	int									selectedIndex		= -1;
	/**
	 * Compared with the ends of names to spot network entries and popup folders, and used to cut
	 * drive and network names down to their last part.
	 */
	String								separator			= "\\";

	// The listeners we support
	transient ItemListener				itemListener;
	/**
	 * Each listener field holds at most one listener; the matching add method overwrites it.
	 */
	transient KeyListener				keyListener			= null;
	transient ActionListener			actionListener		= null;
	transient MouseListener				mouseListener		= null;
	transient MouseMotionListener		mouseMotionListener	= null;

	boolean								newEventsOnly		= false;
	boolean								multiSelect			= true;

	/**
	 * setItems resets its scroll position and unit increment without a null check, so it must be
	 * set first.
	 */
	ScrollContainer						scrollPane			= null;

	/**
	 * When on, a right-button press on a row selects it if needed and opens the popup.
	 */
	boolean								rightClickSelect	= false;
	boolean								deleteKeyEnabled	= false;
	boolean								windowsMode			= false;
	boolean								localMode			= false;
	boolean								chmodEnabled		= false;

	boolean								showHeader			= false;
	boolean								deleteEnabled		= true;
	boolean								renameEnabled		= true;
	boolean								permissionsEnabled	= true;
	boolean								downloadEnabled		= true;
	Label								nameHeader			= null;
	Label								sizeHeader			= null;
	Label								dateHeader			= null;
	private boolean						openEnabled;
	private boolean						dragging;
	private long						dragStartTime		= 0L;
	private Point						lastPoint;
	private boolean						dropEnabled			= true;

	/**
	 * Selected row indices, kept in step with each button's selected flag by the select and
	 * deselect methods.
	 */
	SelectionList						selection			= new SelectionList();

	private boolean						headerClickable		= true;

	/**
	 * Labels for the popup's custom submenu, for files and folders respectively; each becomes an
	 * action command of the form prefix|label.
	 */
	Vector								customFileOptions	= new Vector();
	Vector								customDirOptions	= new Vector();
	/**
	 * Label for entries marked by one leading '?', read at the next setItems; setRootLabel,
	 * setCaption and setTitle all write it.
	 */
	String								rootLabel			= "";

	Properties							resources;

	/**
	 * Growable int array of selected rows in insertion order, reallocated on each change. add
	 * appends without looking for an existing copy, and remove drops only the first match.
	 */
	class SelectionList
	{
		public void add(int index)
		{
			// Copies into an array one longer and puts index last: {2,5} plus 8 gives {2,5,8}.
			int[] newIndices = new int[indices.length + 1];
			System.arraycopy(indices, 0, newIndices, 0, indices.length);
			indices = newIndices;
			newIndices = null;
			indices[indices.length - 1] = index;
		}

		public void remove(int item)
		{
			// Finds the first position holding item; when absent, the array is left as it is.
			int offset = -1;
			for (int i = 0; i < indices.length; i++)
			{
				if (indices[i] == item)
				{
					offset = i;
					break;
				}
			}

			if (offset != -1)
			{
				// Copies the parts before and after offset: removing 7 from {4,7,9} gives offset
				// 1, copies {4} and then {9}, giving {4,9}.
				int remainingElements = indices.length - offset - 1;
				// Remove selection
				int[] newIndices = new int[indices.length - 1];
				System.arraycopy(indices, 0, newIndices, 0, offset);
				System.arraycopy(indices, offset + 1, newIndices, offset, remainingElements);
				indices = newIndices;
			}
		}

		public int size()
		{
			return indices.length;
		}

		/**
		 * Appends addIndices after the existing ones in one allocation: {1} plus {3,4} gives
		 * {1,3,4}.
		 */
		public void addAll(int[] addIndices)
		{
			int oldLength = indices.length;
			int[] newIndices = new int[indices.length + addIndices.length];
			System.arraycopy(indices, 0, newIndices, 0, indices.length);
			indices = newIndices;
			newIndices = null;
			System.arraycopy(addIndices, 0, indices, oldLength, addIndices.length);
		}

		public void clear()
		{
			indices = new int[0];
		}

		/**
		 * Returns the live array. clear swaps in a new array rather than changing this one, so an
		 * array taken before clear still lists the old rows.
		 */
		public int[] toArray()
		{
			return indices;
		}

		int	indices[]	= new int[0];
	}

	public FileListPanel()
	{
		setBackground(Color.white);
		// Goes to the overridden addKeyListener, so this panel becomes keyListener until a later
		// addKeyListener call replaces it.
		addKeyListener(this);
		setLayout(new ListLayout(1));
	}

	/**
	 * Only stores the entries; rows are built by setItems or refresh.
	 */
	public FileListPanel(Vector list)
	{
		this();
		items = list;
	}

	public void addCustomFileOption(String option)
	{
		customFileOptions.addElement(option);
	}

	public void addCustomDirOption(String option)
	{
		customDirOptions.addElement(option);
	}

	public void setScrollPane(ScrollContainer container)
	{
		scrollPane = container;
	}

	public void setRightClickSelect(boolean enabled)
	{
		rightClickSelect = enabled;
	}

	public void setDeleteKeyEnabled(boolean enable)
	{
		deleteKeyEnabled = enable;
	}

	public void setWindowsMode(boolean enabled)
	{
		windowsMode = enabled;
	}

	public void setLocalMode(boolean enabled)
	{
		localMode = enabled;
	}

	public void setChmodEnabled(boolean enabled)
	{
		chmodEnabled = enabled;
	}

	public void setSeparator(String sep)
	{
		separator = sep;
	}

	public void setMultiSelect(boolean multiSelect)
	{
		this.multiSelect = multiSelect;
	}

	public void setFolderImage(Image folder)
	{
		folderImage = folder;
	}

	/**
	 * Stores the icon used for network entries, those marked '???'.
	 */
	public void setIconImage(Image network)
	{
		networkImage = network;
	}

	public void setUnknownImage(Image icon)
	{
		unknownImage = icon;
	}

	public void setFileImage(Image file)
	{
		fileImage = file;
	}

	public void setExecutableImage(Image executable)
	{
		executableImage = executable;
	}

	public void setJpegImage(Image jpeg)
	{
		jpegImage = jpeg;
	}

	public void setGifImage(Image gif)
	{
		gifImage = gif;
	}

	public void setBmpImage(Image bmp)
	{
		bmpImage = bmp;
	}

	public void setDesktopImage(Image desktop)
	{
		desktopImage = desktop;
	}

	/**
	 * Stores the icon used for '?MYDOCS' entries.
	 */
	public void setFrameImage(Image frameImage)
	{
		myDocsImage = frameImage;
	}

	public void setFloppyImage(Image floppy)
	{
		floppyImage = floppy;
	}

	/**
	 * Stores the icon used for '?HOME' entries.
	 */
	public void setBackgroundImage(Image home)
	{
		homeImage = home;
	}

	public int getSelectionCount()
	{
		return selection.size();
	}

	/**
	 * Rebuilds every row from itemList, clearing components, label vectors and selection first. At
	 * the end it resets the scroll, selects the default row, which fires an item event, and shows
	 * the panel again.
	 */
	public void setItems(Vector itemList)
	{
		this.items = itemList;
		itemLabels = new Vector();
		sizeLabels = new Vector();
		dateLabels = new Vector();
		// Stays hidden while components are removed and added, and is shown again only once the
		// rows are complete.
		setVisible(false);
		removeAll();
		selection.clear();
		selectedIndex = -1;
		int itemIndex = 0;
		// Header labels are created once per rebuild and placed only in the first chunk's columns;
		// their presses reach mousePressed only when headerClickable was on at this point.
		if (showHeader)
		{
			nameHeader = new Label(resources.getProperty("HEADER.FILENAME"), Label.CENTER);
			nameHeader.setBackground(new Color(230, 230, 230));
			if (headerClickable)
			{
				nameHeader.addMouseListener(this);
			}
			sizeHeader = new Label(resources.getProperty("HEADER.SIZE"), Label.CENTER);
			sizeHeader.setBackground(new Color(230, 230, 230));
			if (headerClickable)
			{
				sizeHeader.addMouseListener(this);
			}
			dateHeader = new Label(resources.getProperty("HEADER.DATE"), Label.CENTER);
			dateHeader.setBackground(new Color(230, 230, 230));
			if (headerClickable)
			{
				dateHeader.addMouseListener(this);
			}
		}
		// One chunk panel per pass of the outer loop; the inner loop adds up to itemsPerPanel
		// rows, and itemIndex runs on across chunks.
		while (itemIndex < items.size())
		{
			Panel nameColumn = new Panel(new ListLayout(1));
			Panel sizeColumn = new Panel(new ListLayout(1));
			Panel dateColumn = new Panel(new ListLayout(1));
			Panel totalPanel = null;
			// With headers, the three columns sit side by side in a left-aligned flow with no
			// gaps; without headers, the chunk holds only the name column.
			if (showHeader)
			{
				totalPanel = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
				totalPanel.add(nameColumn);
				totalPanel.add(sizeColumn);
				totalPanel.add(dateColumn);
				if (itemIndex == 0)
				{
					nameColumn.add(nameHeader);
					sizeColumn.add(sizeHeader);
					dateColumn.add(dateHeader);
				}
			}
			else
			{
				totalPanel = new Panel(new ListLayout(1));
				totalPanel.add(nameColumn);
			}
			add(totalPanel);
			int i = 0;
			while (i < itemsPerPanel && itemIndex < items.size())
			{
				String next = (String) items.elementAt(itemIndex);
				// StringTokenizer skips empty fields, so an entry with fewer than three non-empty
				// fields throws NoSuchElementException. 'cd/<4096<D' gives name 'cd/', size '4096'
				// and date 'D'.
				StringTokenizer st = new StringTokenizer(next, "<");
				// folder/file name
				String fileName = st.nextToken();
				// size
				String size = st.nextToken();
				// date
				String date = st.nextToken();
				ImageButton nameBtn = null;
				// Folder status comes from the raw name, before any marker is stripped.
				boolean directory = fileName.endsWith("/") || fileName.endsWith("\\");
				boolean root = false;
				boolean drive = false;
				boolean home = false;
				boolean network = false;
				boolean myDocs = false;
				boolean desktop = false;

				// Leading '?' markers flag special entries (network roots, drives, shortcuts)
				if (fileName.startsWith("???") && fileName.endsWith(separator))
				{
					// '???' counts as network only when the name also ends with separator;
					// otherwise the name falls to the '??' drive branch below.
					fileName = fileName.substring(3, fileName.length());
					network = true;
				}
				else if (fileName.startsWith("??"))
				{
					fileName = fileName.substring(2, fileName.length());
					drive = true;
				}
				else if (fileName.startsWith("?DESKTOP"))
				{
					// The named shortcuts lose only their first '?'; what remains serves only to
					// measure the indent, since the label text comes from resources.
					fileName = fileName.substring(1, fileName.length());
					desktop = true;
				}
				else if (fileName.startsWith("?HOME"))
				{
					fileName = fileName.substring(1, fileName.length());
					home = true;
				}
				else if (fileName.startsWith("?MYDOCS"))
				{
					fileName = fileName.substring(1, fileName.length());
					myDocs = true;
				}
				else if (fileName.startsWith("?"))
				{
					fileName = fileName.substring(1, fileName.length());
					root = true;
				}

				if (desktop)
				{
					nameBtn = new ImageButton(resources.getProperty("LABEL.DESKTOP"), desktopImage);
					nameBtn.setIndentLevel(getIndentWidth(fileName));
				}
				else if (myDocs)
				{
					nameBtn = new ImageButton(resources.getProperty("LABEL.MYDOCS"), myDocsImage);
					nameBtn.setIndentLevel(getIndentWidth(fileName));

				}
				else if (home)
				{
					nameBtn = new ImageButton(resources.getProperty("LABEL.HOME"), homeImage);
					nameBtn.setIndentLevel(getIndentWidth(fileName));

				}
				else if (root)
				{
					nameBtn = new ImageButton(rootLabel, rootImage);
					nameBtn.setIndentLevel(getIndentWidth(fileName));
				}
				else if (drive)
				{
					// The indent is measured before the name is cut down. With separator '\',
					// '??|C:\' becomes '|C:\' with indent 1, then the last token '|C:', and the
					// label 'C:'. A label equal to 'a:' in any case gets the floppy icon.
					int indentWidth = getIndentWidth(fileName);
					StringTokenizer stk = new StringTokenizer(fileName, separator);
					while(stk.hasMoreTokens())
					  fileName = stk.nextToken();
					String dirName = fileName.substring(fileName.lastIndexOf("|") + 1, fileName
						.length());
					if (dirName.toLowerCase().equals("a:"))
					{
						nameBtn = new ImageButton(dirName, floppyImage);
					}
					else
					{
						nameBtn = new ImageButton(dirName, driveImage);
					}
					nameBtn.setIndentLevel(indentWidth);
				}
				else if (network)
				{
					// The label is the last separator-delimited part of the name.
					int indentWidth = getIndentWidth(fileName);
					StringTokenizer stk = new StringTokenizer(fileName, separator);
					while(stk.hasMoreTokens())
					  fileName = stk.nextToken();
					nameBtn = new ImageButton(fileName, networkImage);
					nameBtn.setIndentLevel(indentWidth);
				}
				else
				{
					// Folder, '*' and '%' names drop their last character from the label, so
					// 'ab|cd/' shows 'cd' with the folder icon. Picture icons apply only when
					// their image was set; otherwise those files get fileImage.
					if (directory)
					{
						nameBtn = new ImageButton(fileName.substring(fileName.lastIndexOf("|") + 1,
							fileName.length() - 1), folderImage);
					}
					else if (fileName.endsWith("*"))
					{
						nameBtn = new ImageButton(fileName.substring(fileName.lastIndexOf("|") + 1,
							fileName.length() - 1), executableImage);
					}
					else if (fileName.endsWith("%"))
					{
						nameBtn = new ImageButton(fileName.substring(fileName.lastIndexOf("|") + 1,
							fileName.length() - 1), executableImage);
					}
					else if (jpegImage != null
						&& (fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase()
							.endsWith(".jpeg")))
					{
						nameBtn = new ImageButton(fileName.substring(fileName.lastIndexOf("|") + 1,
							fileName.length()), jpegImage);
					}
					else if (gifImage != null && fileName.toLowerCase().endsWith(".gif"))
					{
						nameBtn = new ImageButton(fileName.substring(fileName.lastIndexOf("|") + 1,
							fileName.length()), gifImage);
					}
					else if (bmpImage != null && fileName.toLowerCase().endsWith(".bmp"))
					{
						nameBtn = new ImageButton(fileName.substring(fileName.lastIndexOf("|") + 1,
							fileName.length()), bmpImage);
					}
					else
					{
						nameBtn = new ImageButton(fileName.substring(fileName.lastIndexOf("|") + 1,
							fileName.length()), fileImage);
					}
					// The indent counts the characters of the tree prefix, so 'ab|cd/' gives 3.
					nameBtn.setIndentLevel(getIndentWidth(fileName));
				}
				// The button's state holds its row; mousePressed and setPosition read it back to
				// find the row.
				nameBtn.setState(itemIndex);
				nameBtn.addItemListener(this);
				nameBtn.addActionListener(this);
				nameBtn.addKeyListener(this);
				nameBtn.addMouseListener(this);
				nameBtn.addMouseMotionListener(this);
				// If adding fails, the row and its index within the chunk are printed, and the
				// button is still recorded below, which keeps itemLabels aligned with items.
				try
				{
					nameColumn.add(nameBtn);
				}
				catch (Exception e2)
				{
					System.out.println(itemIndex + " " + i);
				}
				itemLabels.addElement(nameBtn);
				i++;
				itemIndex++;
				// itemIndex has already moved on, so the size and date buttons use itemIndex - 1
				// as their row. Folders show a blank size.
				if (showHeader)
				{
					ImageButton sizeBtn = null;
					if (!directory)
					{
						sizeBtn = new ImageButton("   " + size + "   ");
					}
					else
					{
						sizeBtn = new ImageButton("   ");
					}
					sizeBtn.setState(itemIndex - 1);
					sizeBtn.addItemListener(this);
					sizeBtn.addActionListener(this);
					sizeBtn.addKeyListener(this);
					sizeBtn.addMouseListener(this);
					sizeBtn.setAlignment(1);
					sizeColumn.add(sizeBtn);
					sizeLabels.addElement(sizeBtn);
					ImageButton dateBtn = new ImageButton(date);
					dateBtn.setState(itemIndex - 1);
					dateBtn.addItemListener(this);
					dateBtn.addActionListener(this);
					dateBtn.addKeyListener(this);
					dateBtn.addMouseListener(this);
					dateBtn.setAlignment(1);
					dateColumn.add(dateBtn);
					dateLabels.addElement(dateBtn);
				}
			}
		}
		// Update unit increment
		if (items.size() > 0)
		{
			// One scroll step is the first row's preferred height plus one pixel.
			scrollPane.getVAdjustable().setUnitIncrement(getItemLabel(0).getPreferredSize().height + 1);
		}
		// Scroll to 0,0
		scrollPane.setScrollPosition(0, 0);
		selectDefaultItem();
		scrollPane.validate();
		setVisible(true);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	// Tree view: the indent is the length of the name up to its last pipe
	int getIndentWidth(String fileName)
	{
		int indentWidth = 0;
		if (fileName.indexOf("|") != -1)
		{
			// 'a|b|c' gives the length of 'a|b|', which is 4; a name with no '|' gives 0.
			indentWidth = fileName.substring(0, fileName.lastIndexOf("|") + 1).length();
		}
		return indentWidth;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException for an index outside the rows, including -1.
	 */
	public ImageButton getItemLabel(int index)
	{
		return (ImageButton) itemLabels.elementAt(index);
	}

	/**
	 * Returns selectedIndex, the current row or -1, not the number of selected rows.
	 */
	public int getCount()
	{
		return selectedIndex;
	}

	/**
	 * Highlights the folder row under a screen point. Each level works in its own coordinates,
	 * going from the chunk to the column to the button. A folder other than '..' becomes the only
	 * selection, and a file row clears the selection. Any point that does not land on a row
	 * button, such as a header label or empty space, makes the cast or lookup throw, and the catch
	 * clears the selection.
	 */
	public void setPosition(Point p)
	{
		try
		{
			Point pp = getLocationOnScreen();
			int x = p.x - pp.x;
			int y = p.y - pp.y;
			// Each level takes the point in its own coordinates
			Component chunk = getComponentAt(x, y);
			x -= chunk.getLocation().x;
			y -= chunk.getLocation().y;
			Component column = chunk.getComponentAt(x, y);
			ImageButton pressedItem = (ImageButton) column.getComponentAt(x - column.getLocation().x,
				y - column.getLocation().y);
			int row = pressedItem.getState();
			String fileName = getItemName(row);
			// getItemName has stripped markers and tree prefix, so '..' is tested on the bare
			// name. A folder that is already selected is left as it is.
			if ((fileName.endsWith("/") || fileName.endsWith("\\")) && !fileName.startsWith(".."))
			{
				if (!pressedItem.isSelected())
				{
					deselectAll();
					selectedIndex = row;
					scrollToItem(row);
					setSelectedIndex(row);
				}
			}
			else
			{
				scrollToItem(row);
				deselectAll();
				selectedIndex = -1;
			}
		}
		catch (Exception e)
		{
			deselectAll();
			selectedIndex = -1;
		}
	}

	/**
	 * Clears the selection, then selects the first row whose getItemName equals itemname and
	 * scrolls to it; with no match, nothing stays selected.
	 */
	public void selectByName(String itemname)
	{
		deselectAll();
		for (int i = 0; i < items.size(); i++)
		{
			if (getItemName(i).equals(itemname))
			{
				setSelectedIndex(i);
				scrollToItem(i);
				break;
			}
		}
	}

	/**
	 * Adds one row to the selection without clearing the others, so callers that want a single
	 * selection call deselectAll first. Calling it for a row that is already selected lists its
	 * index a second time.
	 */
	public void setSelectedIndex(int index)
	{
		selectedIndex = index;
		ImageButton item = getItemLabel(index);
		item.setSelected(true);
		if (showHeader)
		{
			((ImageButton) sizeLabels.elementAt(index)).setSelected(true);
			((ImageButton) dateLabels.elementAt(index)).setSelected(true);
		}
		selection.add(index);
	}

	/**
	 * Scrolls only when the row is partly or wholly outside the view; a row already fully visible
	 * leaves the view as it is.
	 */
	public void scrollToItem(int index)
	{
		ImageButton item = getItemLabel(index);
		int x = scrollPane.getScrollPosition().x;
		int y = scrollPane.getScrollPosition().y;
		// The row sits in a column panel inside a chunk panel; add their offsets up to this panel
		int yItem = 0;
		for (Component c = item; c != this && c != null; c = c.getParent())
			yItem += c.getLocation().y;
		// Row's bottom edge below the view: yItem 400, height 20, view at 0 with height 300 gives
		// 420 > 300, so the view moves to 381, or 380 for the last row, leaving the row near the
		// top.
		if (yItem + item.getSize().height > y + scrollPane.getSize().height)
		{
			if (index == items.size() - 1)
			{
				scrollPane.setScrollPosition(x, yItem - item.getSize().height);
			}
			else
			{
				scrollPane.setScrollPosition(x, yItem - item.getSize().height + 1);
			}
		}
		else if (yItem < y)
		{
			// Row above the view: scroll so that it sits at the top edge.
			scrollPane.setScrollPosition(x, yItem);
		}
	}

	public void deselectIndex(int index)
	{
		getItemLabel(index).setSelected(false);
		if (showHeader)
		{
			((ImageButton) sizeLabels.elementAt(index)).setSelected(false);
			((ImageButton) dateLabels.elementAt(index)).setSelected(false);
		}
		selection.remove(index);
	}

	/**
	 * Does nothing for zero or one entries. Otherwise it skips entries starting with '?' and picks
	 * the first ordinary row, so three '?' entries followed by files select row 3.
	 */
	public void selectDefaultItem()
	{
		if (items.size() == 0 || items.size() == 1) return;
		int i = 0;
		while (i < items.size() && items.elementAt(i).toString().startsWith("?"))
		{
			i++;
		}
		// All files starts with '?' thus select last item
		if (i == items.size())
		{
			// Local Windows listing ending with a drive entry: select the first item
			if (localMode && windowsMode && items.elementAt(i - 1).toString().startsWith("??|"))
			{
				i = 0;
			}
			else
			{
				i--;
			}
		}
		// Focus goes to the chosen button, and the item event carries the row as its id.
		setSelectedIndex(i);
		getItemLabel(i).requestFocus();
		fireItemEvent(new ItemEvent(this, i, this, ItemEvent.SELECTED));
	}

	/**
	 * Clears the selection, then selects every row from the first entry not starting with '?'
	 * through the last row; with zero or one entries it only clears. If every entry starts with
	 * '?', the range is empty, and only selectedIndex moves to the last row.
	 */
	public void relayout()
	{
		deselectAll();
		if (items.size() == 0 || items.size() == 1) return;
		int i = 0;
		while (i < items.size() && items.elementAt(i).toString().startsWith("?"))
		{
			i++;
		}
		selectRange(i, itemLabels.size() - 1);
	}
	
	/**
	 * Adds rows startIndex through endIndex to the selection without clearing it, and sets
	 * selectedIndex to endIndex, so 2..4 adds {2,3,4}. startIndex may exceed endIndex by one for
	 * an empty range; any more than that gives a negative array length.
	 */
	public void selectRange(int startIndex, int endIndex) {
		int[] newSelectedIndexes = new int[endIndex - startIndex + 1];
		selectedIndex = endIndex;
		for (int i = startIndex; i <= endIndex; i++) {
			ImageButton item = getItemLabel(i);
			item.setSelected(true);
			if (showHeader) {
				((ImageButton) sizeLabels.elementAt(i)).setSelected(true);
				((ImageButton) dateLabels.elementAt(i)).setSelected(true);
			}
			newSelectedIndexes[i - startIndex] = i;
		}
		selection.addAll(newSelectedIndexes);
	}

	/**
	 * Takes the name field, removes everything up to the last '|', then removes all leading '?'.
	 * '??|C:\<...' gives 'C:\', and 'ab|cd/<...' gives 'cd/'. Folder slashes and '*' or '%'
	 * suffixes stay.
	 */
	public String getItemName(int i)
	{
		StringTokenizer st = new StringTokenizer((String) items.elementAt(i), "<");
		String fileName = st.nextToken();
		if (fileName.indexOf("|") != -1)
		{
			fileName = fileName.substring(fileName.lastIndexOf("|") + 1, fileName.length());
		}
		if (fileName.startsWith("?"))
		{
			while (fileName.startsWith("?"))
			{
				fileName = fileName.substring(1);
			}
			return fileName;
		}
		return fileName;
	}

	/**
	 * Returns the names (as getItemName gives them) of every selected row, once each, top to
	 * bottom.
	 */
	public Vector getSelectedFiles()
	{
		Vector selectionList = new Vector();
		for (int i = 0; i < itemLabels.size(); i++)
		{
			// Scans the buttons rather than the selection list, so the order follows the rows and
			// a name shared by two rows appears once.
			if (getItemLabel(i).isSelected() && !selectionList.contains(getItemName(i)))
			{
				selectionList.addElement(getItemName(i));
			}
		}
		return selectionList;
	}

	/**
	 * Names of every row whose raw entry does not start with '?', in row order; special entries
	 * are left out.
	 */
	public Vector getItemNames()
	{
		Vector list = new Vector();
		for (int i = 0; i < items.size(); i++)
		{
			if (items.elementAt(i).toString().startsWith("?"))
			{
				continue;
			}
			list.addElement(getItemName(i));
		}
		return list;
	}

	/**
	 * Clears the selected look of each listed row, including its size and date buttons when
	 * headers are on, then empties the list; selectedIndex keeps its value.
	 */
	public void deselectAll()
	{
		int[] indices = selection.toArray();
		for (int i = 0; i < indices.length; i++)
		{
			getItemLabel(indices[i]).setSelected(false);
			if (showHeader)
			{
				((ImageButton) sizeLabels.elementAt(indices[i])).setSelected(false);
				((ImageButton) dateLabels.elementAt(indices[i])).setSelected(false);
			}
		}
		selection.clear();
	}

	/**
	 * Row buttons and popup menu items report here. The command is passed on with this panel as
	 * source and id 0, so a menu choice reaches the action listener as 'GET', 'DELETE',
	 * 'CUSTOMRF|label' and so on.
	 */
	public void actionPerformed(ActionEvent e)
	{
		fireActionEvent(new ActionEvent(this, 0, e.getActionCommand()));
	}

	public synchronized void addActionListener(ActionListener l)
	{
		actionListener = l;
		newEventsOnly = true;
	}

	/**
	 * Also adds l to every current row button, so it needs items to be set. Rows built by a later
	 * setItems get only this panel as their mouse listener.
	 */
	public synchronized void addMouseListener(MouseListener l)
	{
		mouseListener = l;
		for (int i = 0; i < items.size(); i++)
		{
			getItemLabel(i).addMouseListener(l);
		}
	}

	/**
	 * The listener receives drag and move events with this panel as source and screen coordinates.
	 */
	public synchronized void addMouseMotionListener(MouseMotionListener l)
	{
		mouseMotionListener = l;
		newEventsOnly = true;
	}

	/**
	 * Sets the single item listener that receives item events from this list.
	 * 
	 * @param l
	 *            the item listener
	 */
	public synchronized void addItemListener(ItemListener l)
	{
		itemListener = l;
		newEventsOnly = true;
	}

	/**
	 * Sets the single key listener that receives key events from this list.
	 * 
	 * @param l
	 *            the key listener
	 */
	public synchronized void addKeyListener(KeyListener l)
	{
		keyListener = l;
		newEventsOnly = true;
	}

	public synchronized void removeItemListener(ItemListener l)
	{
		// Singlecast, no need to remove
		itemListener = null;
	}

	/**
	 * Always returns an empty array; the selection is read through getSelectedFiles or
	 * getSelectedIndex instead.
	 */
	public Object[] getSelectedObjects()
	{
		return new Object[0];
	}

	/**
	 * Forwards the action event to the registered action listener, if any.
	 * 
	 * @param e
	 *            the action event
	 */
	protected void fireActionEvent(ActionEvent e)
	{
		if (actionListener != null)
		{
			actionListener.actionPerformed(e);
		}
	}

	protected void fireMouseDragged(MouseEvent e)
	{
		if (mouseMotionListener != null)
		{
			mouseMotionListener.mouseDragged(e);
		}
	}

	protected void fireMouseMoved(MouseEvent e)
	{
		if (mouseMotionListener != null)
		{
			mouseMotionListener.mouseMoved(e);
		}
	}

	/**
	 * Forwards key events to the registered key listener as key presses.
	 * 
	 * @param e
	 *            the key event
	 */
	protected void processKeyEvent(KeyEvent e)
	{
		if (keyListener != null)
		{
			keyListener.keyPressed(e);
		}
	}

	/**
	 * Fires the item event to any listeners.
	 */
	protected void fireItemEvent(ItemEvent e)
	{
		if (itemListener != null)
		{
			itemListener.itemStateChanged(e);
		}
	}

	/**
	 * Called by row buttons and by mousePressed, and takes the event id as the clicked row. Shift
	 * with multiSelect selects a block, a modifier toggles the clicked row, and otherwise the
	 * clicked row becomes the only selection. One SELECTED event with selectedIndex as its id
	 * follows in each case.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		ImageButton selectedItem = (ImageButton) e.getSource();
		boolean rightSelected = false;

		if (!rightSelected)
		{
			if (shiftPressed && multiSelect)
			{
				// The anchor is the previous selectedIndex, or the clicked row when there is none.
				// deselectAll leaves it unchanged, so the block runs from anchor to clicked row in
				// either direction.
				int startIndex = selectedIndex < 0 ? e.getID() : selectedIndex;
				// Anchor 3, shift-click on 7: selectRange(3, 7) runs and selectedIndex becomes 7.
				// A following shift-click on 5 then uses anchor 7 and selects 5..7.
				int index = e.getID();
				deselectAll();
				// Select block of items
				if (index >= selectedIndex)
				{
					selectRange(startIndex, index);
				}
				else
				{
					selectRange(index, startIndex);
				}
			}
			else if (modifierPressed && multiSelect)
			{
				// The clicked row becomes selectedIndex even when this click deselects it.
				selectedIndex = e.getID();
				if (!selectedItem.isSelected())
				{
					setSelectedIndex(selectedIndex);
				}
				else
				{
					deselectIndex(selectedIndex);
				}
			}
			else
			{
				deselectAll();
				selectedIndex = e.getID();
				setSelectedIndex(selectedIndex);
			}
		}
		fireItemEvent(new ItemEvent(this, selectedIndex, this, ItemEvent.SELECTED));
	}

	/**
	 * Shift, alt, control and the left and right arrows only set flags for the next click. Enter
	 * fires an action with an empty command, up and down move a single selection, and letter keys
	 * jump to a matching name.
	 */
	public void keyPressed(KeyEvent e)
	{
		// With no row selected the first row stands in for the height of a scroll step.
		ImageButton selection = getItemLabel(selectedIndex == -1 ? 0 : selectedIndex);
		if (e.getKeyCode() == KeyEvent.VK_SHIFT || e.getKeyCode() == KeyEvent.VK_LEFT)
		{
			shiftPressed = true;
		}
		else if (e.getKeyCode() == KeyEvent.VK_ALT || e.getKeyCode() == KeyEvent.VK_CONTROL
			|| e.getKeyCode() == KeyEvent.VK_RIGHT)
		{
			modifierPressed = true;
		}
		else if (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			fireActionEvent(new ActionEvent(this, 0, ""));
		}
		else if (e.getKeyCode() == KeyEvent.VK_DOWN)
		{
			if (scrollPane != null)
			{
				// On the last row the step is one pixel shorter, as in scrollToItem; the index
				// then stays where it is and the row is selected again.
				if (selectedIndex == items.size() - 1)
				{
					scrollPane.setScrollPosition(scrollPane.getScrollPosition().x, scrollPane
						.getScrollPosition().y
						+ selection.getSize().height);
				}
				else
				{
					scrollPane.setScrollPosition(scrollPane.getScrollPosition().x, scrollPane
						.getScrollPosition().y
						+ selection.getSize().height + 1);
				}
			}
			// Failures here, such as looking up row -1, are swallowed, and the item event fires
			// regardless.
			try
			{
				deselectAll();
				if (selectedIndex < items.size() - 1)
				{
					selectedIndex++;
				}
				setSelectedIndex(selectedIndex);
			}
			catch (Exception ex)
			{
			}
			fireItemEvent(new ItemEvent(this, selectedIndex, this, ItemEvent.SELECTED));
		}
		else if (e.getKeyCode() == KeyEvent.VK_UP)
		{
			// The view moves up one row height plus one pixel before the selection moves; on row 0
			// the index stays where it is.
			scrollPane.setScrollPosition(scrollPane.getScrollPosition().x, scrollPane
				.getScrollPosition().y
				- selection.getSize().height - 1);
			try
			{
				deselectAll();
				if (selectedIndex > 0)
				{
					selectedIndex--;
				}
				setSelectedIndex(selectedIndex);
			}
			catch (Exception ex)
			{
			}
			fireItemEvent(new ItemEvent(this, selectedIndex, this, ItemEvent.SELECTED));
		}
		else if (e.getKeyCode() >= KeyEvent.VK_A && e.getKeyCode() <= 122)
		{
			// Compares the typed character, lowercased, with the start of each lowercased
			// getItemName, from the row after selectedIndex to the end, then wrapping from row 0
			// through pos. With rows 'a1', 'b', 'a2' and row 0 selected, A picks row 2 and a
			// second A wraps to row 0. Unlike up and down, this fires no item event.
			char[] c =
			{
				e.getKeyChar()
			};
			String key = new String(c).toLowerCase();
			int pos = selectedIndex + 1;
			boolean found = false;
			for (int i = pos; i < items.size(); i++)
			{
				String filename = getItemName(i).toLowerCase();
				if (filename.startsWith(key))
				{
					deselectAll();
					scrollToItem(i);
					setSelectedIndex(i);
					found = true;
					break;
				}
			}
			if (!found)
			{
				// Search from start until end or current position
				for (int i = 0; i <= pos; i++)
				{
					if (i >= items.size()) break;
					String filename = getItemName(i).toLowerCase();
					if (filename.startsWith(key))
					{
						deselectAll();
						scrollToItem(i);
						setSelectedIndex(i);
						found = true;
						break;
					}
				}
			}
		}
	}

	/**
	 * Delete and Backspace fire 'DELETE' on release, and only when both deleteKeyEnabled and
	 * deleteEnabled are on.
	 */
	public void keyReleased(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_SHIFT || e.getKeyCode() == KeyEvent.VK_LEFT)
		{
			shiftPressed = false;
		}
		else if (e.getKeyCode() == KeyEvent.VK_ALT || e.getKeyCode() == KeyEvent.VK_CONTROL
			|| e.getKeyCode() == KeyEvent.VK_RIGHT)
		{
			modifierPressed = false;
		}
		if (e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
		{
			if (deleteKeyEnabled && deleteEnabled)
			{
				fireActionEvent(new ActionEvent(this, 0, "DELETE"));
			}
		}
	}

	public void keyTyped(KeyEvent e)
	{
	}

	/**
	 * Builds a new popup for the row at selectedIndex and attaches it to the pressed button.
	 * Nothing is shown when there is no current row, or for rows 0 to 2 of a local Windows
	 * listing. Choices come back through actionPerformed.
	 */
	public void showPopupMenu(final MouseEvent me)
	{
		final ImageButton selectedItem = (ImageButton) me.getSource();
		final int x = me.getX();
		final int y = me.getY();
		// More than one distinct selected name hides single-item choices such as upload-as, open,
		// explore, rename and properties.
		boolean isMultipleFileSel = getSelectedFiles().size() > 1;
		if (selectedIndex != -1)
		{
			if (windowsMode && localMode)
			{
				if (selectedIndex == 0 || selectedIndex == 1 || selectedIndex == 2)
				{
					return;
				}
			}
		}
		else
		{
			return;
		}
		final PopupMenu popup = new PopupMenu(resources.getProperty("POPUP.OPTIONS"));
		selectedItem.add(popup);
		// Uses the raw name field, markers and tree prefix included. A trailing separator marks a
		// folder, and '..' plus separator marks the parent entry, which gets no transfer,
		// permission, delete, rename or properties choices.
		String fname = items.elementAt(selectedIndex).toString();
		StringTokenizer st = new StringTokenizer(fname, "<");
		fname = st.nextToken();
		if (!fname.endsWith(".." + separator))
		{
			// Local lists offer PUT, plus PUTAS for a single file; remote lists offer GET, plus
			// GETAS for files. Both need downloadEnabled.
			if (localMode && downloadEnabled)
			{
				MenuItem item = new MenuItem(resources.getProperty("POPUP.UPLOAD"));
				item.setActionCommand("PUT");
				item.addActionListener(this);
				popup.add(item);
				if (!fname.endsWith(separator) && !isMultipleFileSel)
				{
					item = new MenuItem(resources.getProperty("POPUP.UPLOADAS"));
					item.setActionCommand("PUTAS");
					item.addActionListener(this);
					popup.add(item);
				}
			}
			else
			{
				if (downloadEnabled)
				{
					MenuItem item = new MenuItem(resources.getProperty("POPUP.DOWNLOAD"));
					item.setActionCommand("GET");
					item.addActionListener(this);
					popup.add(item);
					if (!fname.endsWith(separator))
					{
						item = new MenuItem(resources.getProperty("POPUP.DOWNLOADAS"));
						item.setActionCommand("GETAS");
						item.addActionListener(this);
						popup.add(item);
					}
				}
			}
		}
		if (!isMultipleFileSel)
		{
			if (!fname.endsWith(separator))
			{
				if (openEnabled)
				{
					MenuItem openItem = new MenuItem(resources.getProperty("POPUP.OPEN"));
					openItem.setActionCommand("OPEN");
					openItem.addActionListener(this);
					popup.add(openItem);
					if (windowsMode)
					{
						MenuItem openWithItem = new MenuItem(resources.getProperty("POPUP.OPENWITH"));
						openWithItem.setActionCommand("OPENWITH");
						openWithItem.addActionListener(this);
						popup.add(openWithItem);
					}

				}
			}
			else
			{
				MenuItem item = new MenuItem(resources.getProperty("POPUP.EXPLORE"));
				item.setActionCommand("EXPLORE");
				item.addActionListener(this);
				popup.add(item);
				if (localMode && windowsMode)
				{
					item = new MenuItem(resources.getProperty("POPUP.WINDOWSEXPLORER"));
					item.setActionCommand("WINDOWSEXPLORE");
					item.addActionListener(this);
					popup.add(item);
					item = new MenuItem(resources.getProperty("POPUP.COMMANDPROMPT"));
					item.setActionCommand("COMMANDPROMPT");
					item.addActionListener(this);
					popup.add(item);
				}
			}
		}
		if (!fname.endsWith(".." + separator))
		{
			if (chmodEnabled && permissionsEnabled)
			{
				MenuItem item = new MenuItem(resources.getProperty("POPUP.CHMOD"));
				item.setActionCommand("CHMOD");
				item.addActionListener(this);
				popup.add(item);
			}
			if (deleteEnabled)
			{
				MenuItem item = new MenuItem(resources.getProperty("POPUP.DELETE"));
				item.setActionCommand("DELETE");
				item.addActionListener(this);
				popup.add(item);
			}
			if (!isMultipleFileSel)
			{
				if (renameEnabled)
				{
					MenuItem item = new MenuItem(resources.getProperty("POPUP.RENAME"));
					item.setActionCommand("RENAME");
					item.addActionListener(this);
					popup.add(item);
				}
				MenuItem item = new MenuItem(resources.getProperty("POPUP.PROPERTIES"));
				item.setActionCommand("PROPERTIES");
				item.addActionListener(this);
				popup.add(item);
			}
		}
		if (customFileOptions.size() != 0 || customDirOptions.size() != 0)
		{
			Menu customMenu = new Menu("Custom Options");
			// The prefixes tell local from remote and folder from file, so the file option 'Zip'
			// in a local list gives 'CUSTOMLF|Zip'. The submenu is added only if it got items for
			// this kind of row.
			String dirPrefix = localMode ? "CUSTOMLD" : "CUSTOMRD";
			String filePrefix = localMode ? "CUSTOMLF" : "CUSTOMRF";
			if (!fname.endsWith(separator))
			{
				for (int i = 0; i < customFileOptions.size(); i++)
				{
					String item = customFileOptions.elementAt(i).toString();
					MenuItem mi = new MenuItem(item);
					mi.setActionCommand(filePrefix + "|" + item);
					mi.addActionListener(this);
					customMenu.add(mi);
				}
			}
			else
			{
				for (int i = 0; i < customDirOptions.size(); i++)
				{
					String item = customDirOptions.elementAt(i).toString();
					MenuItem mi = new MenuItem(item);
					mi.setActionCommand(dirPrefix + "|" + item);
					mi.addActionListener(this);
					customMenu.add(mi);
				}
			}
			if (customMenu.getItemCount() != 0)
			{
				popup.add(customMenu);
			}
		}
		popup.add(new MenuItem("-"));
		MenuItem item = new MenuItem(resources.getProperty("POPUP.SELECTALL"));
		item.setActionCommand("SELECTALL");
		item.addActionListener(this);
		popup.add(item);
		// The popup is shown from a new thread, and only if the pressed row is still selected when
		// that thread runs.
		Thread worker = new Thread()
		{
			public void run()
			{
				if (selectedItem.isSelected())
				{
					popup.show(selectedItem, x, y);
				}
			}
		};
		worker.start();
	}

	/**
	 * Header labels get a hand cursor and blue text on hover; mouseExited restores the default
	 * cursor and black text.
	 */
	public void mouseEntered(MouseEvent e)
	{
		if (e.getSource() == nameHeader)
		{
			setCursor(new Cursor(Cursor.HAND_CURSOR));
			nameHeader.setForeground(Color.blue);
		}
		if (e.getSource() == sizeHeader)
		{
			setCursor(new Cursor(Cursor.HAND_CURSOR));
			sizeHeader.setForeground(Color.blue);
		}
		if (e.getSource() == dateHeader)
		{
			setCursor(new Cursor(Cursor.HAND_CURSOR));
			dateHeader.setForeground(Color.blue);
		}
	}

	public void mouseExited(MouseEvent e)
	{
		if (e.getSource() == nameHeader)
		{
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			nameHeader.setForeground(Color.black);
		}
		if (e.getSource() == sizeHeader)
		{
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			sizeHeader.setForeground(Color.black);
		}
		if (e.getSource() == dateHeader)
		{
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			dateHeader.setForeground(Color.black);
		}
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	/**
	 * Header presses fire NAME, SIZE or DATE with the mouse event id. With rightClickSelect on, a
	 * row press whose modifiers are exactly BUTTON3_MASK selects the row if needed and opens the
	 * popup; with another key held as well, the modifiers differ and the press does nothing here.
	 */
	public void mousePressed(MouseEvent e)
	{
		if (e.getSource() == nameHeader)
		{
			fireActionEvent(new ActionEvent(this, e.getID(), "NAME"));
		}
		else if (e.getSource() == sizeHeader)
		{
			fireActionEvent(new ActionEvent(this, e.getID(), "SIZE"));
		}
		else if (e.getSource() == dateHeader)
		{
			fireActionEvent(new ActionEvent(this, e.getID(), "DATE"));
		}
		else if (rightClickSelect && e.getModifiers() == MouseEvent.BUTTON3_MASK)
		{
			ImageButton source = (ImageButton) e.getSource();
			if (!source.isSelected())
			{
				// The event is built as a click would be, with the row in its id, so the usual
				// single, range and toggle rules apply.
				itemStateChanged(new ItemEvent(source, source.getState(), source,
					ItemEvent.SELECTED));
			}
			showPopupMenu(e);
		}
	}

	/**
	 * Every mouse release clears both key flags. A release during a drag, with dropEnabled on and
	 * modifiers other than BUTTON3_MASK alone, stores the screen point for getPosition and fires
	 * DROP.
	 */
	public void mouseReleased(MouseEvent me)
	{
		shiftPressed = false;
		modifierPressed = false;
		if (dragging && dropEnabled && me.getModifiers() != MouseEvent.BUTTON3_MASK)
		{
			setLastPoint(toScreenPoint(me));
			dragging = false;
			fireActionEvent(new ActionEvent(this, me.getID(), "DROP"));
		}
		// Any other release ends the drag too
		dragging = false;
	}

	/**
	 * Adds the source component's screen location to the event point. If that location cannot be
	 * read, the offset stays (0,0) and the point comes back in source coordinates.
	 */
	Point toScreenPoint(MouseEvent me)
	{
		Point mePt = me.getPoint();
		Point loc = new Point(0, 0);
		try
		{
			loc = ((Component) me.getSource()).getLocationOnScreen();
		}
		catch (Exception e)
		{
		}
		mePt = new Point(mePt.x + loc.x, mePt.y + loc.y);
		return mePt;
	}

	public void mouseMoved(MouseEvent me)
	{
		// Each call makes a new event with this panel as source and screen coordinates.
		fireMouseMoved(new MouseEvent(this, me.getID(), me.getWhen(),
			me.getModifiers(), toScreenPoint(me).x, toScreenPoint(me).y, me.getClickCount(), me
				.isPopupTrigger()));
	}

	/**
	 * Right-button drags are ignored. The first other drag event only marks the start, and later
	 * ones are passed on once more than 50 ms have passed since then: with a start at 0 ms, an
	 * event at 30 ms is dropped and one at 60 ms goes to the motion listener.
	 */
	public void mouseDragged(MouseEvent me)
	{
		if (me.getModifiers() == MouseEvent.BUTTON3_MASK)
		{
			return;
		}
		else if (!dragging)
		{
			dragStartTime = System.currentTimeMillis();
			dragging = true;
		}
		else
		{
			if (System.currentTimeMillis() - dragStartTime > 50L)
			{
				fireMouseDragged(new MouseEvent(this, me.getID(),
					me.getWhen(), me.getModifiers(), toScreenPoint(me).x, toScreenPoint(me).y, me
						.getClickCount(), me.isPopupTrigger()));
			}
		}
	}

	/**
	 * Sets showHeader. setItems builds size and date buttons from it, and the selection methods
	 * read it to decide whether those buttons exist, so call refresh or setItems after changing
	 * it.
	 */
	public void setActive(boolean showHeader)
	{
		this.showHeader = showHeader;
	}

	public boolean isShowHeader()
	{
		return showHeader;
	}

	public boolean isPermissionsEnabled()
	{
		return permissionsEnabled;
	}

	public void setPermissionsEnabled(boolean b)
	{
		permissionsEnabled = b;
	}

	public boolean isDeleteEnabled()
	{
		return deleteEnabled;
	}

	public void setDeleteEnabled(boolean b)
	{
		deleteEnabled = b;
	}

	public boolean isRenameEnabled()
	{
		return renameEnabled;
	}

	public void setRenameEnabled(boolean b)
	{
		renameEnabled = b;
	}

	public boolean isDownloadEnabled()
	{
		return downloadEnabled;
	}

	public void setDownloadEnabled(boolean b)
	{
		downloadEnabled = b;
	}

	public void setOpenEnabled(boolean enabled)
	{
		openEnabled = enabled;
	}

	public boolean isOpenEnabled()
	{
		return openEnabled;
	}

	public void setLastPoint(Point point)
	{
		lastPoint = point;
	}

	/**
	 * Returns the screen point stored by the last drop or by setLastPoint; null until one is
	 * stored.
	 */
	public Point getPosition()
	{
		return lastPoint;
	}

	/**
	 * Stores the icon used for drive entries other than 'a:'.
	 */
	public void setPressedImage(Image drive)
	{
		this.driveImage = drive;
	}

	public void setRootImage(Image root)
	{
		this.rootImage = root;
	}

	public boolean isChmodEnabled()
	{
		return chmodEnabled;
	}

	public void setDropEnabled(boolean dropEnabled)
	{
		this.dropEnabled = dropEnabled;
	}

	public boolean isDropEnabled()
	{
		return dropEnabled;
	}

	public void setHeaderClickable(boolean headerClickable)
	{
		this.headerClickable = headerClickable;
	}

	public boolean isHeaderClickable()
	{
		return headerClickable;
	}
	
	public void setRootLabel(String rootLabel) 
	{
		this.rootLabel = rootLabel;		
	}
	
	public String getRootLabel() 
	{
		return this.rootLabel;
	}
	
	public String getItemAt(int index)
	{
		return getItemName(index);
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public void setSelectedItem(String item)
	{
		selectByName(item);
	}

	public Vector getItems()
	{
		return items;
	}

	public void setShowHeader(boolean showHeader)
	{
		setActive(showHeader);
	}

	public void clearSelection()
	{
		deselectAll();
	}

	/**
	 * Rebuilds from the current items, which clears the selection, scrolls to the top and selects
	 * the default row again.
	 */
	public void refresh()
	{
		setItems(items);
	}

	/**
	 * Affects the name buttons only; size and date buttons are left as they are.
	 */
	public void setItemsEnabled(boolean enabled)
	{
		for (int i = 0; i < itemLabels.size(); i++)
		{
			getItemLabel(i).setEnabled(enabled);
		}
	}

	/**
	 * true selects every ordinary row, as relayout does; false clears the selection.
	 */
	public void setSelectedState(boolean selected)
	{
		if (selected)
		{
			relayout();
		}
		else
		{
			deselectAll();
		}
	}

	/**
	 * Controls whether the popup offers rename.
	 */
	public void setEditable(boolean editable)
	{
		renameEnabled = editable;
	}

	/**
	 * Controls headerClickable, which setItems reads when it attaches header listeners.
	 */
	public void setSorted(boolean sorted)
	{
		setHeaderClickable(sorted);
	}

	/**
	 * Writes the same field as setRootLabel and setTitle; the label appears at the next setItems.
	 */
	public void setCaption(String label)
	{
		rootLabel = label;
	}

	public void setTitle(String text)
	{
		rootLabel = text;
	}

	public String getCaption()
	{
		return rootLabel;
	}

	/**
	 * Writes the same field as setFileImage.
	 */
	public void setNormalImage(Image image)
	{
		fileImage = image;
	}

	/**
	 * Writes the same field as setRootImage.
	 */
	public void setLabelImage(Image image)
	{
		rootImage = image;
	}

	public void setAutoSize(boolean autosize)
	{
		// a file list sizes its rows from their contents; there is nothing to switch
	}

	public void setHoverImage(Image image)
	{
		// a file list draws no hover state
	}

	public void setSelectedImage(Image image)
	{
		// a file list marks a selected row by its colours, not by an image
	}

	/**
	 * setItems, for headers and special entries, and showPopupMenu take their texts from these
	 * properties, so it must come before either is used.
	 */
	public void loadProperties(Properties resources)
	{
		this.resources = resources;
	}
	
	public Properties getResources()
	{
		return this.resources;
	}
}
