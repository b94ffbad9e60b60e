/*
 * Lists Service objects in a table whose columns and filter rules depend on an integer search
 * mode. setSearchMode swaps the column names and classes and fires a structure change. Modes 2, 12
 * and 18 show three columns ending in provider; the other modes show the stream id and a fourth
 * naming column. replaceEntries rebuilds the rows from a Hashtable and appendEntries adds rows
 * from a Vector. Both keep only services that pass matchesFilter against the RegexMap filter,
 * which is keyed by the current column names, and then invalidate the sort.
 */
package zenraro.application.user;

import zenraro.RegexMap;
import zenraro.satdata.ElementaryStream;
import zenraro.satdata.Service;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.cytaria.OrionDescriptor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

final class ServiceTableModel extends SortableTableModel {
    /**
     * These names also serve as filter keys, so renaming a column changes which filter entry
     * applies to it.
     */
    private static  String[] networkColumns = {"Name", "ServiceType", "TStreamId", "NetworkName"};
    private static  String[] subzoneColumns = {"Name", "ServiceType", "TStreamId", "Subzone"};
    private static  String[] operatorColumns = {"Name", "ServiceType", "TStreamId", "Cable Operator"};
    private static  String[] providerColumns = {"Name", "ServiceType", "Provider"};

    private static final Class[] columnClassesFour = {String.class, String.class, String.class, String.class};
    private static final Class[] columnClassesThree = {String.class, String.class, String.class};

    private RegexMap filter = new RegexMap();
    /**
     * Defaults to 0, which uses the network columns with the stream id and network name.
     */
    private int searchMode;

    public ServiceTableModel() {
        super(networkColumns, columnClassesFour);
    }

    @Override
    protected final Object getCellValue(int rowIndex, int columnIndex) {
        Service service = (Service) rows.get(rowIndex);

        switch (columnIndex) {
            case 0:
                return service.getName();
            case 1:
                return service.getServiceTypeName();
            case 2:
                // Provider modes put the provider in column 2 and return null for column 3,
                // because they have only three column names.
                if ((searchMode == 2) || (searchMode == 18) || (searchMode == 12)) {
                    return service.getProvider();

                }
                // The mask keeps the id unsigned, so a stored -1 is shown as 65535.
                return Integer.toString((service.getStreamId() & 0xFFFF));
            case 3:
                if ((searchMode == 2) || (searchMode == 18) || (searchMode == 12)) {
                    return null;

                }
                return service.getNetworkName();
            default:
                return null;
        }
    }

    /**
     * Every check is ANDed in, so one failing column rejects the service. The keys are the current
     * column names, so the search mode should be set before filtering.
     */
    private boolean matchesFilter(Service service) {
        boolean match = true;

        match &= filter.matches(columnNames[0], service.getName());
        match &= filter.matches(columnNames[1], service.getServiceTypeName());

        // Mode 32 keeps the four-column default layout. Besides the column filters, it keeps only
        // services of type -112 that have a descriptor of type -123 of the class checked below, or
        // services of type 12 with a sub-service of type 13.
        if (searchMode == 32) {
            match &= filter.matches(columnNames[2], Integer.toString(service.getStreamId() & 0xFFFF));
            match &= filter.matches(columnNames[3], service.getNetworkName());

            OrionDescriptor orionDescr = null;
            Vector descrolion;
            if (service.getServiceType() == -112) {
                descrolion = service.getDescriptorsOfType((byte) -123);
                for (int i = 0; i < descrolion.size(); i++) {
                    BaseDescriptor baseDescr = (BaseDescriptor) descrolion.get(i);
                    if (baseDescr instanceof OrionDescriptor) {
                        orionDescr = (OrionDescriptor) baseDescr;
                        break;
                    }
                }
                match &= (orionDescr != null);
            } else if (service.getServiceType() == 12) {
                boolean isAC3 = false;
                Vector streams = service.getSubServices();
                for (int i = 0; i < streams.size(); i++) {
                    ElementaryStream subService = (ElementaryStream) streams.get(i);
                    // isAC3 becomes true when any sub-service has type 13; an empty list leaves it
                    // false.
                    isAC3 |= subService.getType() == 13;
                }
                match &= isAC3;
            } else {
                // any other service type is rejected in this mode
                match = false;
            }
        } else if ((searchMode == 2) || (searchMode == 18) || (searchMode == 12)) {
            // In provider modes, column 2 is the provider, so the filter entry for it is matched
            // against the provider.
            match &= filter.matches(columnNames[2], service.getProvider());
        } else {
            match &= filter.matches(columnNames[2], Integer.toString(service.getStreamId() & 0xFFFF));
            match &= filter.matches(columnNames[3], service.getNetworkName());
        }

        return match;
    }

    /**
     * Discards the current rows and rebuilds them from the Hashtable's values. Hashtable
     * enumeration order is unspecified, so the row order before sorting is arbitrary.
     */
    public final void replaceEntries(Hashtable services) {
        rows = new LinkedList();

        Service service = null;
        for (Enumeration enumer = services.elements(); enumer.hasMoreElements();) {
            service = (Service) enumer.nextElement();

            if (matchesFilter(service) == true) {
                rows.add(service);
            }
        }

        invalidateSort();

        fireTableDataChanged();
    }

    public final void appendEntries(Vector services) {
        // Existing rows are kept. The old size marks the first appended row, so 5 rows plus 3
        // matches fires an insert event for rows 5 to 7.
        int firstAddedRow = rows.size();

        for (Enumeration enumer = services.elements(); enumer.hasMoreElements();) {
            Service service = (Service) enumer.nextElement();

            if (matchesFilter(service) == true) {
                rows.add(service);
            }
        }

        invalidateSort();

        // Fires no event when no service passed the filter.
        if (rows.size() > firstAddedRow) {
            fireTableRowsInserted(firstAddedRow, rows.size() - 1);
        }
    }

    public final Service getEntry(int index) {
        return (Service) super.getRow(index);
    }

    public final void removeAllEntries() {
        super.removeAllRows();
    }

    public final void removeRow(Service service) {
        super.removeRow(service);
    }

    public final void clearEntries() {
        super.refresh();
    }

    public final RegexMap getFilter() {
        return filter;
    }

    /**
     * Stores the map without filtering again; rows change only on the next replace or append.
     */
    public final void setFilter(RegexMap filter) {
        this.filter = filter;
    }

    public final void setSearchMode(int searchMode) {
        this.searchMode = searchMode;

        switch (searchMode) {
            case 2:
            case 12:
            case 18:
                columnNames = providerColumns;
                columnClasses = columnClassesThree;
                break;
            case 3:
                columnNames = operatorColumns;
                columnClasses = columnClassesFour;
                break;
            case 1:
                columnNames = subzoneColumns;
                columnClasses = columnClassesFour;
                break;
            default:
                columnNames = networkColumns;
                columnClasses = columnClassesFour;
                break;
        }

        // The number and names of columns can change, so a structure change is fired. Existing
        // rows are not filtered again.
        fireTableStructureChanged();
    }

}
