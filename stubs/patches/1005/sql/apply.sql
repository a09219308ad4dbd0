-- patch 1005: apply
CREATE TABLE patch_1005 (id NUMBER);
