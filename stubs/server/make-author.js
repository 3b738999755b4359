// Puts a user into the author role (_Role "autor") of the local backend, with the master key.
// Usage: node make-author.js <username>   (backend running; PARSE_PORT overrides the port 1337)
const url = `http://127.0.0.1:${process.env.PARSE_PORT || 1337}/parse`;
const headers = { 'X-Parse-Application-Id': 'worldbons', 'X-Parse-Master-Key': 'worldbonsMasterKey', 'Content-Type': 'application/json' };

async function first(path, where) {
  const r = await fetch(`${url}/${path}?where=${encodeURIComponent(JSON.stringify(where))}`, { headers });
  return (await r.json()).results[0];
}

async function main(username) {
  const user = await first('users', { username });
  if (!user) throw new Error(`no user ${username}`);
  const role = await first('roles', { name: 'autor' });
  const r = await fetch(`${url}/roles/${role.objectId}`, {
    method: 'PUT', headers,
    body: JSON.stringify({ users: { __op: 'AddRelation', objects: [{ __type: 'Pointer', className: '_User', objectId: user.objectId }] } }),
  });
  if (!r.ok) throw new Error(await r.text());
  console.log(`${username} is now in role autor`);
}

main(process.argv[2]).catch(e => { console.error(e.message); process.exit(1); });
