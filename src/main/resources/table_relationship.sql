-- Relationships between tables, read by DatabaseContainer when the ORM opens a data source.
-- relationship holds XML such as:
-- <relationship><type>One2Many</type><mappings><mapping local="member_id" target="member_id"/></mappings></relationship>
-- type is One2One, One2Many or Many2One, seen from active_table; local is active_table's column, target passive_table's.
CREATE TABLE table_relationship (
  active_table VARCHAR(100) NOT NULL,
  passive_table VARCHAR(100) NOT NULL,
  relationship TEXT NOT NULL
);
